/*
 * Shared base for the value-adding actions. It holds the subject object and property names and
 * checks the subject against the property's domain. The domain map is passed in as a parameter, so
 * the same check serves both object properties and typed properties.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntList;

import org.telnerio.box.exception.DomainException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public abstract class AddValue implements WriteAction {
    final String name;
    final String propertyName;
    
    AddValue(String name, String propertyName) {
        this.name = name;
        this.propertyName = propertyName;
    }
    
    /**
     * A null domain allows any object. Otherwise the subject must have the domain class directly
     * or through one of its superclasses, or a DomainException is thrown.
     */
    final void verifyDomain(Storage storage, BMapOneIntInt propDomain) {
        Integer domain = propDomain.getDirect(storage.id(propertyName));
        if (domain != null) {
            IntList list = storage.objectClasses.getDirect(storage.id(name));
            if (list.contains(domain)) return;
            if (storage.getAllSuperclasses(list).contains(domain)) return; //parent class of current class of object
            throw new DomainException(name, propertyName, storage.name(domain));
        }
    }

    public final String getObjectName() {
        return name;
    }

    public final String getPropertyName() {
        return propertyName;
    }
}
