/*
 * Unchecked error for a missing entity, or one found with the wrong kind.
 */
package org.telnerio.box.exception;

public class NotFoundException extends RuntimeException {

  public NotFoundException(String type, String fullName) {
    super(type.toLowerCase() + " \"" + fullName + "\" not found");
  }

  public NotFoundException(String expectedType, String foundType, String fullName) {
    // Both kinds are lowercased; example: ("Class", "Type", "x") reads: class expected, but type
    // "x" found.
    super(expectedType.toLowerCase() + " expected, but " + foundType.toLowerCase()
      + " \"" + fullName + "\" found");
  }

  public NotFoundException(NotFoundException e, String when) {
    super(e.getMessage() + "\n" + when, e);
  }
}
