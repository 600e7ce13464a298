/*
 * Holds two mutable string lists, ontologies and requires, whose accessors return the fields
 * themselves so callers fill them in place.
 */
package org.telnerio.exchange.mvx;

import java.util.ArrayList;
import java.util.List;

public class Ontologies {
	private final List<String> ontologies = new ArrayList<String>();
	private final List<String> requires = new ArrayList<String>();
	
	public List<String> ontologies() {
		return ontologies;
	}
	
	public List<String> requires() {
		return requires;
	}

}
