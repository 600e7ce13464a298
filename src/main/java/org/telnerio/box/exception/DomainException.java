/*
 * Unchecked error for using a property on an object outside that property's domain.
 */
package org.telnerio.box.exception;

public class DomainException extends RuntimeException {

  public DomainException(String entityFullName, String propertyFullName, String domainFullName) {
    // The message puts object, property and domain one per line after the heading.
    super("The object has no such property.\n" +
        "Object: " + entityFullName + "\n" +
        "Property: " + propertyFullName + "\n" +
        "Domain of property: " + domainFullName);
  }

  public DomainException(DomainException e, String when) {
    // Appends the when text on a new line and keeps e as cause.
    super(e.getMessage() + "\n" + when, e);
  }
}
