/*
 * Works like the simple in-memory mapper but stores shorter names. Each ontology gets a one-char
 * prefix, assigned from char 0 upward in first-seen order, and each object is stored under prefix
 * + local instead of its full name. id reverses this by splitting the full name at the first '#'
 * and replacing the ontology part with its prefix before the lookup.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.CharObjectMap;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectCharMap;
import com.teacode.collection.primitive.ObjectIntMap;

import java.io.IOException;

public class SmartMapper extends BaseMapper {

	/**
	 * As a char, this counter has 65536 possible prefix values.
	 */
	private char prefixCounter=0;
	private int counter = 0;
	private final CharObjectMap<String> prefixOnt = CCreator.newCharObjectMap(200);
	private final ObjectCharMap<String> ontPrefix = CCreator.newObjectCharMap(200);
	private final IntObjectMap<String> idName = CCreator.newIntObjectMap(200);
	private final ObjectIntMap<String> nameId = CCreator.newObjectIntMap(200);

	public int name(String name){
		Integer id = nameId.get(name);
		if(id!=null) return id;
		int i = counter++;
		nameId.put(name, i);
		idName.put(i, name);
		return i;
	}

	@Override
	public void addObject(String ont, String local) {
		Character prefix = ontPrefix.get(ont);
		if(prefix==null){
			prefix = prefixCounter++;
			ontPrefix.put(ont, prefix);
			prefixOnt.put(prefix, ont);
		}
		// The ontology is stored under a one-char string. For example, the first ontology is char
		// 0, and its object "localobject5" is stored as char 0 followed by "localobject5", with no
		// '#' between them.
		int ontId = name(String.valueOf(prefix));
		int objId = name(prefix+local);
		addObject(ontId, objId);
	}

	@Override
	public void test() throws IOException {
		System.out.println(idName.size());
		super.test();
	}

	@Override
	public int id(String fn) {
		// the ontology part before '#' is replaced by its one-char prefix
		int t=0, len=fn.length();
		StringBuilder sb = new StringBuilder(len);
		while(t<len){
			char ch = fn.charAt(t++);
			if(ch=='#'){
				// Everything before the first '#' is the ontology name. The chars after it,
				// including any further '#', are copied unchanged after the prefix.
				char prefix = ontPrefix.get(sb.toString());
				sb.setLength(0);
				sb.append(prefix);
				while(t<len){
					sb.append(fn.charAt(t++));
				}
				return nameId.get(sb.toString());
			}
			sb.append(ch);
		}
		// With no '#' present, fn is taken as an ontology name and is looked up through its prefix
		// string.
		return nameId.get(String.valueOf(ontPrefix.get(fn)));
	}

}
