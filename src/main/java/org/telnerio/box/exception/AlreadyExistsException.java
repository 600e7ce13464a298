/*
 * Unchecked error for creating an entity whose full name already exists.
 */
package org.telnerio.box.exception;

public class AlreadyExistsException extends RuntimeException {

  public AlreadyExistsException(String type, String fullName) {
    super("An entity with the " + fullName + " name already exists (trying to create " + type + ')');
  }

  /**
   * Appends the when text on a new line and keeps e as the cause.
   */
  public AlreadyExistsException(AlreadyExistsException e, String when) {
    super(e.getMessage() + "\n" + when, e);
  }
}
