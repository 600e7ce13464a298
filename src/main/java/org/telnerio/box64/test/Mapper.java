/*
 * Contract for the mappers: register an object by ontology and local name, print statistics, and
 * look up the id of a full name.
 */
package org.telnerio.box64.test;

import java.io.IOException;

public interface Mapper {

	public void addObject(String ont, String local) throws IOException;
	public void test() throws IOException;
	public int id(String fn);

}
