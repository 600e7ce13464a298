package org.telnerio.libretto;

/**
 * A syntax or evaluation error of a query.
 */
public class LibrettoException extends RuntimeException {
	public LibrettoException(final String message) {
		super(message);
	}
}
