/*
 * Declares two callbacks, each receiving a BoxWorker and an ontology URI.
 */
package org.telnerio.exchange.mvx;

import org.telnerio.box.BoxWorker;

public interface OntologyProcessor {

	void preloadOntology(BoxWorker t, String uri);

	void loadRequired(BoxWorker t, String uri);

}
