/*
 * Unchecked error for a property value that the property's range rejects.
 */
package org.telnerio.box.exception;

public class RangeException extends RuntimeException {

  public RangeException(String object, String propFN, String range, String value) {
    // Object, property, range and value each get their own line.
    super("Incorrect property value\n" +
        "Object: " + object + "\n" +
        "Property: " + propFN + "\n" +
        "Range: " + range + "\n" +
        "Value: " + value);
  }

  public RangeException(RangeException e, String when) {
    super(e.getMessage() + "\n" + when, e);
  }
}
