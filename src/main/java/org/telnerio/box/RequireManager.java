/*
 * Loads required definitions for a namespace into a worker, calling back for nested requirements.
 */
package org.telnerio.box;

public interface RequireManager {

	public boolean loadRequired(BoxWorker worker, SubRequireLoader subLoader, String namespace);
	
	public static interface SubRequireLoader {
		void require(String nsid);
	}
	
}
