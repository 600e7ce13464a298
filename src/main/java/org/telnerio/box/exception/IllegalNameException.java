/*
 * Unchecked error for a rejected name.
 */
package org.telnerio.box.exception;

public class IllegalNameException extends RuntimeException {

  public IllegalNameException(String name) {
    super("Illegal name: " + name);
  }

  /**
   * Wraps e as cause and appends the when text on a new line.
   */
  public IllegalNameException(IllegalNameException e, String when) {
    super(e.getMessage() + "\n" + when, e);
  }
}
