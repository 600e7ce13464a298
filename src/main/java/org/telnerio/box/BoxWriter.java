/*
 * Mutation side of store access. It creates records of each Entity kind by name and returns their
 * int ids, then links them through domain, range, subclass and class membership. It adds or
 * removes property values, optionally at a given index, and annotates, renames or deletes records.
 */
package org.telnerio.box;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.Date;

public interface BoxWriter {

	public void require(String name);

	/**
	 * Throws IllegalArgumentException when the entity lies in a required or the built-in ontology.
	 */
	public void assertNotReadOnly(String uri);
	/**
	 * Same check as the String overload, addressed by record id.
	 */
	public void assertNotReadOnly(int id);
	
	/**
	 * Takes an int type code and returns a name.
	 */
	public String newName(int type);
	
	public int newOntology(String name);
	public int newClass(String name);
	public int newObject(String name);
	public int newOProperty(String name);
	public int newTProperty(String name);
	public int newType(String name);
	
	/**
	 * The record id is a boxed Integer, so null can be passed.
	 */
	public void setDomain(int property, Integer recordId);

	public void setRange(int property, Integer recordId);

	public void addSubclass(int subClassId, int classId);
	public void removeSubclass(int subClassId, int classId);
	
	public void addObjectClass(int recordId, int classId);
	public void removeObjectClass(int recordId, int classId);
	
	/**
	 * Every add method has an appending form and a form with an explicit index.
	 */
	public void addObject(int recordId, int property, int value);
	public void addObject(int recordId, int property, int index, int value);
	public void addString(int recordId, int property, String value);
	public void addString(int recordId, int property, int index, String value);
	/**
	 * Text can also come from a file with a charset or from a Reader, and binaries from a file,
	 * stream or byte array.
	 */
	public void addString(int record, int property, File file, String charset);
	public void addString(int record, int property, int index, File file, String charset);
	public void addString(int record, int property, Reader reader);
	public void addString(int record, int property, int index, Reader reader);
	public void addBinary(int record, int property, File file);
	public void addBinary(int record, int property, int index, File file);
	public void addBinary(int record, int property, InputStream stream);
	public void addBinary(int record, int property, int index, InputStream stream);
	public void addBinary(int record, int property, byte[] value);
	public void addBinary(int record, int property, int index, byte[] value);
	public void addInt(int recordId, int property, int value);
	public void addInt(int recordId, int property, int index, int value);
	public void addLong(int recordId, int property, long value);
	public void addLong(int recordId, int property, int index, long value);
	public void addDateTime(int recordId, int property, Date value);
	public void addDateTime(int recordId, int property, int index, Date value);
	public void addBoolean(int recordId, int property, boolean value);
	public void addBoolean(int recordId, int property, int index, boolean value);
	
	/**
	 * Removal works at three scopes: one indexed value, all values of one property, or all values
	 * of the record.
	 */
	public void removeValue(int recordId, int property, int index);
	public void removeValues(int recordId, int property);
	public void removeValues(int recordId);
	
	public void delete(int recordId);
	public void rename(int recordId, String newName);
	
	/**
	 * Stores a key/value annotation string on a record.
	 */
	public void annotate(int recordId, String key, String value);
}
