/*
 * Bridges box events into the model's listener notifications. The adapter registers itself with a
 * BoxListenerManager when constructed, receives batches of BoxEvent through process, and re-fires
 * each one through the inherited DefaultListenerManager fire methods. Entity events carry full
 * names, which NameHelper splits into ontology and local parts before firing. close removes the
 * registration from the same manager.
 */
package org.telnerio.box.box2model;

import java.util.List;

import org.fenvara.model.impl.DefaultListenerManager;
import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxListenerManager;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.box.event.CreateClassEvent;
import org.telnerio.box.event.CreateOPropertyEvent;
import org.telnerio.box.event.CreateObjectEvent;
import org.telnerio.box.event.CreateOntologyEvent;
import org.telnerio.box.event.CreateTPropertyEvent;
import org.telnerio.box.event.DeleteClassEvent;
import org.telnerio.box.event.DeleteOPropertyEvent;
import org.telnerio.box.event.DeleteObjectEvent;
import org.telnerio.box.event.DeleteOntologyEvent;
import org.telnerio.box.event.DeleteTPropertyEvent;
import org.telnerio.box.event.SetNameEvent;
import org.telnerio.box.event.SetURIEvent;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;

public class BoxListenerAdapter extends DefaultListenerManager implements
        BoxEventListener {

    /**
     * The source of events, kept so close can unregister this adapter from the same manager it
     * joined.
     */
    private final BoxListenerManager listener;

    public BoxListenerAdapter(BoxListenerManager listener) {
        this.listener = listener;
        // Registration happens inside the constructor, so the adapter starts receiving events
        // without a separate start call.
        listener.addActionListener(this);
    }

    @Override
    public void process(List<BoxEvent> events) {
        // Events are forwarded one at a time in list order, so listeners see them in the order the
        // batch holds them.
        for (BoxEvent event : events) {
            processAction(event);
        }
    }

    public void close() {
        listener.removeActionListener(this);
    }

    /**
     * Dispatches on the concrete event type. An event that matches none of the branches is dropped
     * without any notification.
     */
    void processAction(BoxEvent action) {
        // Ontology events carry URIs and are fired unchanged. Every other entity branch splits a
        // full name first.
        if (action instanceof CreateOntologyEvent) {
            fireOntologyCreate(((CreateOntologyEvent) action).getURI());
        } else if (action instanceof DeleteOntologyEvent) {
            fireOntologyDeleted(((DeleteOntologyEvent) action).getURI());
        } else if (action instanceof CreateObjectEvent) {
            String fullName = ((CreateObjectEvent) action).getObjectName();
            SplittedName data = NameHelper.splitName(fullName);
            fireOntObjectCreated(data.ontology(), data.local());
        } else if (action instanceof DeleteObjectEvent) {
            String fullName = ((DeleteObjectEvent) action).getObjectName();
            SplittedName data = NameHelper.splitName(fullName);
            fireOntObjectDeleted(data.ontology(), data.local());
        } else if (action instanceof CreateClassEvent) {
            String fullName = ((CreateClassEvent) action).getClassName();
            SplittedName data = NameHelper.splitName(fullName);
            fireOntClassCreated(data.ontology(), data.local());
        } else if (action instanceof DeleteClassEvent) {
            SplittedName data = NameHelper.splitName(((DeleteClassEvent) action).getClassName());
            fireOntClassDeleted(data.ontology(), data.local());
        } else if (action instanceof CreateTPropertyEvent) {
            String fullName = ((CreateTPropertyEvent) action).getPropertyName();
            SplittedName data = NameHelper.splitName(fullName);
            fireTPropertyCreated(data.ontology(), data.local());
        } else if (action instanceof DeleteTPropertyEvent) {
            SplittedName data = NameHelper.splitName(((DeleteTPropertyEvent) action).getPropertyName());
            fireTPropertyDeleted(data.ontology(), data.local());
        } else if (action instanceof CreateOPropertyEvent) {
            String fullName = ((CreateOPropertyEvent) action).getPropertyName();
            SplittedName data = NameHelper.splitName(fullName);
            fireOPropertyCreated(data.ontology(), data.local());
        } else if (action instanceof DeleteOPropertyEvent) {
            SplittedName data = NameHelper.splitName(((DeleteOPropertyEvent) action).getPropertyName());
            fireOPropertyDeleted(data.ontology(), data.local());
        } else if (action instanceof SetNameEvent) {
            // A rename fires with the ontology of the old name and both local names. The ontology
            // part of the new name is not passed on.
            SetNameEvent s = (SetNameEvent) action;
            SplittedName data = NameHelper.splitName(s.getOldName());
            SplittedName data2 = NameHelper.splitName(s.getNewName());
            fireNamedEntityRenamed(data.ontology(), data.local(), data2.local());
        } else if (action instanceof SetURIEvent) {
            SetURIEvent u = (SetURIEvent) action;
            fireOntologyRenamed(u.getOldURI(), u.getNewURI());
        }
    }
}
