/*
 * Keeps six separate listener lists, one per kind of model change, and fans each fired change out
 * to the listeners of its kind. Each add method prepends to its list and each remove drops one
 * matching entry. Each fire method builds a single event object from its arguments and hands that
 * same object to every listener on the matching list, in list order. The lists are the only state,
 * and nothing in this class synchronizes access to them.
 */
package org.fenvara.model.impl;

import java.util.LinkedList;
import java.util.List;

import org.fenvara.model.event.ListenerManager;
import org.fenvara.model.event.NamedEntityListener;
import org.fenvara.model.event.NamedEntityRenamedEvent;
import org.fenvara.model.event.OPropertyEvent;
import org.fenvara.model.event.OPropertyListener;
import org.fenvara.model.event.OntClassEvent;
import org.fenvara.model.event.OntClassListener;
import org.fenvara.model.event.OntObjectEvent;
import org.fenvara.model.event.OntObjectListener;
import org.fenvara.model.event.OntoListener;
import org.fenvara.model.event.OntologyEvent;
import org.fenvara.model.event.OntologyRenamedEvent;
import org.fenvara.model.event.TPropertyEvent;
import org.fenvara.model.event.TPropertyListener;

public class DefaultListenerManager implements ListenerManager {

	/**
	 * Inserting at index 0 on every add keeps the newest listener first, and LinkedList makes that
	 * prepend cheap. No list rejects duplicates or null.
	 */
	private final List<OntClassListener> ontClassListeners = new LinkedList<OntClassListener>();
	private final List<OPropertyListener> oPropertyListeners = new LinkedList<OPropertyListener>();
	private final List<TPropertyListener> tPropertyListeners = new LinkedList<TPropertyListener>();
	private final List<OntoListener> ontoListeners = new LinkedList<OntoListener>();
	private final List<OntObjectListener> ontObjectListeners = new LinkedList<OntObjectListener>();
	private final List<NamedEntityListener> namedEntityListeners = new LinkedList<NamedEntityListener>();

	/**
	 * Prepending means dispatch runs in reverse registration order: adding A then B gives [B, A],
	 * so B hears each event first. Adding the same listener twice makes it receive every event
	 * twice.
	 */
	public void addOntClassListener(OntClassListener ontClassListener) {
		ontClassListeners.add(0, ontClassListener);
	}

	/**
	 * List.remove(Object) drops only the first entry equal to the argument and does nothing when
	 * there is none, so a listener added twice needs two removals.
	 */
	public void removeOntClassListener(OntClassListener ontClassListener) {
		ontClassListeners.remove(ontClassListener);
	}

	public void addOPropertyListener(OPropertyListener oPropertyListener) {
		oPropertyListeners.add(0, oPropertyListener);
	}

	public void removeOPropertyListener(OPropertyListener oPropertyListener) {
		oPropertyListeners.remove(oPropertyListener);
	}

	public void addTPropertyListener(TPropertyListener tPropertyListener) {
		tPropertyListeners.add(0, tPropertyListener);

	}

	public void removeTPropertyListener(TPropertyListener tPropertyListener) {
		tPropertyListeners.remove(tPropertyListener);

	}

	public void addOntoListener(OntoListener ontoListener) {
		ontoListeners.add(0, ontoListener);
	}

	public void removeOntoListener(OntoListener ontoListener) {
		ontoListeners.remove(ontoListener);
	}

	public void addOntObjectListener(OntObjectListener ontObjectListener) {
		ontObjectListeners.add(0, ontObjectListener);
	}

	public void removeOntObjectListener(OntObjectListener ontObjectListener) {
		ontObjectListeners.remove(ontObjectListener);
	}

	/**
	 * Dispatch walks the live list. A listener that throws stops the rest from being notified, and
	 * a listener that adds or removes an ontology listener during the call makes the iterator
	 * throw ConcurrentModificationException.
	 */
	public void fireOntologyCreate(String URI) {
		OntologyEvent event = new OntologyEvent(URI);
		for (OntoListener listener : ontoListeners) {
			listener.ontologyCreated(event);
		}
	}

	public void fireOntologyDeleted(String URI) {
		OntologyEvent event = new OntologyEvent(URI);
		for (OntoListener listener : ontoListeners) {
			listener.ontologyDeleted(event);
		}
	}

	
	/**
	 * One OntologyRenamedEvent carries both the old and the new URI, so listeners get the rename
	 * as a single notification.
	 */
	public void fireOntologyRenamed(String oldURI, String newURI) {
		OntologyRenamedEvent event = new OntologyRenamedEvent(oldURI, newURI);
		for (OntoListener listener : ontoListeners) {
			listener.ontologyRenamed(event);
		}
	}

	public void fireOntClassCreated(String URI, String name) {

		OntClassEvent event = new OntClassEvent(URI, name);
		for (OntClassListener listener : ontClassListeners) {
			listener.ontClassCreated(event);
		}
	}

	public void fireOntClassDeleted(String URI, String name) {
		OntClassEvent event = new OntClassEvent(URI, name);
		for (OntClassListener listener : ontClassListeners) {
			listener.ontClassDeleted(event);
		}
	}

	public void fireOPropertyCreated(String URI, String name) {
		OPropertyEvent event = new OPropertyEvent(URI, name);
		for (OPropertyListener listener : oPropertyListeners) {
			listener.oPropertyCreated(event);
		}
	}

	public void fireOPropertyDeleted(String URI, String name) {
		OPropertyEvent event = new OPropertyEvent(URI, name);
		for (OPropertyListener listener : oPropertyListeners) {
			listener.oPropertyDeleted(event);
		}
	}

	public void fireTPropertyCreated(String URI, String name) {
		TPropertyEvent event = new TPropertyEvent(URI, name);
		for (TPropertyListener listener : tPropertyListeners) {
			listener.tPropertyCreated(event);
		}
	}

	public void fireTPropertyDeleted(String URI, String name) {
		TPropertyEvent event = new TPropertyEvent(URI, name);
		for (TPropertyListener listener : tPropertyListeners) {
			listener.tPropertyDeleted(event);
		}
	}

	public void fireOntObjectCreated(String URI, String name) {
		OntObjectEvent event = new OntObjectEvent(URI, name);
		for (OntObjectListener listener : ontObjectListeners) {
			listener.ontObjectCreated(event);
		}
	}

	public void fireOntObjectDeleted(String URI, String name) {
		OntObjectEvent event = new OntObjectEvent(URI, name);
		for (OntObjectListener listener : ontObjectListeners) {
			listener.ontObjectDeleted(event);
		}
	}

	public void addNamedEntityListener(
			NamedEntityListener namedEntityListener) {
		namedEntityListeners.add(0, namedEntityListener);
	}

	public void removeNamedEntityListener(NamedEntityListener listener) {
		namedEntityListeners.remove(listener);
	}

	/**
	 * The event here holds the entity's URI with its old and new names. It goes only to the
	 * named-entity listeners, not to the class, property or object lists.
	 */
	public void fireNamedEntityRenamed(String uri, String oldName, String newName) {
		NamedEntityRenamedEvent event = new NamedEntityRenamedEvent(uri, oldName, newName);
		for (NamedEntityListener listener : this.namedEntityListeners) {
			listener.namedEntityRenamed(event);
		}
	}
}
