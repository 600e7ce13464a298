/*
 * The six record kinds that BoxWorker.entity returns for a name or id.
 */
package org.telnerio.box;

public enum Entity {
	ONTOLOGY, TYPE, ONTCLASS, OPROPERTY, TPROPERTY, ONTOBJECT
}
