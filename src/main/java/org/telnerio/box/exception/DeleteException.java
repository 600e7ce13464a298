/*
 * Unchecked error for an entity that cannot be deleted.
 */
package org.telnerio.box.exception;

public class DeleteException extends RuntimeException {

  public DeleteException(String type, String fullName, String reason) {
    // Example: ("Class", "a#B", "in use") gives: class "a#B" cannot be deleted: in use.
    super(type.toLowerCase() + " \"" + fullName + "\" cannot be deleted: " + reason);
  }

  public DeleteException(DeleteException e, String when) {
    super(e.getMessage() + "\n" + when, e);
  }

}
