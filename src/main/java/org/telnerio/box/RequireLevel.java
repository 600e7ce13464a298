package org.telnerio.box;

/**
 * Result type of BoxWorker.isRequired.
 */
public enum RequireLevel {

    // The interface is required directly
	DIRECT,

    // The interface is not required directly, but only because its ancestor interface is required. 
	INDIRECT
	
}
