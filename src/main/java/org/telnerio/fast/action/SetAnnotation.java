/*
 * Sets or clears one annotation on any named entity, keeping the previous value so undo can
 * restore it. The annotation name is normalized by AnnoNameVerifier at construction. For the
 * maxcard annotation, preverify accepts only properties and, when cardinality checking is on,
 * refuses a limit below the number of values any object already holds. doAction then mirrors the
 * new limit into propMaxCard or removes it, and a null value removes the annotation.
 */
package org.telnerio.fast.action;

import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.Entity;
import org.telnerio.box.event.SetAnnotationEvent;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.AnnoNameVerifier;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class SetAnnotation implements WriteAction, SetAnnotationEvent {

    private final String name;
    private final String annoName;
    private final String annoValue;
    private String oldAnnoValue;

    public SetAnnotation(String[] args) {
        // With only two saved elements the value becomes the empty string, not null.
        this(args[0], args[1], args.length > 2 ? args[2] : "");
    }

    public SetAnnotation(String name, String annoName, String annoValue) {
        this.name = name;
        this.annoName = AnnoNameVerifier.getNewName(annoName);
        this.annoValue = annoValue;
    }

    @Override
    final public void preverify(Storage storage) {
        // Kept as Integer so an unknown name shows up as null instead of failing on unboxing.
        Integer id = storage.id(name);
        if (id == null) {
            throw new NotFoundException("entity", name);
        }
        if (annoName == null) {
            throw new IllegalArgumentException("annotation name is null");
        }
        Storage.verifyAnnoName(annoName);

        // Check maxcard
        if (annoName.equals("http://telnerio.org/#maxcard") && annoValue != null) {
            // A non-numeric value throws NumberFormatException here, before anything is changed.
            int card = Integer.parseInt(annoValue);
            Entity type = storage.getType(id);

            if (type == Entity.TPROPERTY) {
                // With useCard off, any limit is accepted without looking at existing values.
                if (storage.useCard) {
                    BMapInt tints = storage.getValueMap(id);
                    if (tints != null) {
                        // Every object with values under the property is checked. Example: a limit
                        // of 2 against an object holding 3 values throws "has more than 2 ...
                        // (3)".
                        for (int i : tints.keys()) {
                            int size = tints.getDirectSize(i);
                            if (size > card) {
                                throw new IllegalArgumentException("Property " + name + " has more than " + card + " integer values (" + size + ")");
                            }
                        }
                    }
                }
            } else if (type == Entity.OPROPERTY) {
                if (storage.useCard) {
                    BMapIntIntLazy ovals = storage.ovalues.get(id);
                    if (ovals != null) {
                        for (int i : ovals.keys()) {
                            int size = ovals.getDirect(i).size();
                            if (size > card) {
                                throw new IllegalArgumentException("Property " + name + " has more than " + card + " object values (" + size + ")");
                            }
                        }
                    }
                }

            } else {
                throw new IllegalArgumentException("Cardinality can be set only for properties (" + type + ")");
            }
        }
    }

    @Override
    final public void doAction(Storage storage) {
        int id = storage.id(name);

        // The per-entity annotation map is created on first use.
        Map<String, String> anno = storage.annotations.get(id);
        if (anno == null) {
            anno = new HashMap<String, String>();
            storage.annotations.put(id, anno);
        }
        // Read before the change; null when the annotation was unset, so undo then clears it
        // again.
        oldAnnoValue = anno.get(annoName);
        if (annoValue == null) {
            anno.remove(annoName);
        } else {
            anno.put(annoName, annoValue);
        }

        // Reload property (if needed)
        if (annoName.equals("http://telnerio.org/#maxcard")) {
            // Keeps propMaxCard in step with the annotation just written or removed.
            if (annoValue != null) {
                storage.propMaxCard.put(id, Integer.parseInt(annoValue));
            } else {
                storage.propMaxCard.removeKey(id);
            }
        }
    }

    @Override
    final public String[] saveData() {
        return new String[] { name, annoName, annoValue };
    }

    @Override
    final public WriteAction getUndoAction() {
        return new SetAnnotation(name, annoName, oldAnnoValue);
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getAnnoName() {
        return annoName;
    }

    @Override
    public final String getAnnoValue() {
        return annoValue;
    }

    @Override
    public final String getOldAnnoValue() {
        return oldAnnoValue;
    }
}
