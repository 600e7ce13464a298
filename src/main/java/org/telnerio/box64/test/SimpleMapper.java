/*
 * Assigns sequential ids to names entirely in memory and keeps both directions as maps. It feeds
 * the ontology id and the id of ontology + '#' + local to the base index, and test prints the
 * count of distinct names before the base counts.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectIntMap;

import java.io.IOException;

public class SimpleMapper extends BaseMapper {

	private int counter = 0;
	private final IntObjectMap<String> idName = CCreator.newIntObjectMap(200);
	private final ObjectIntMap<String> nameId = CCreator.newObjectIntMap(200);

	/**
	 * A repeated name returns its existing id, so each ontology is numbered once. For example, the
	 * first ontology gets 0, its first object 1 and its second object 2.
	 */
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
		int ontId = name(ont);
		int objId = name(ont+'#'+local);
		addObject(ontId, objId);
	}

	@Override
	public void test() throws IOException {
		System.out.println(idName.size());
		super.test();
	}

	@Override
	public int id(String fn) {
		return nameId.get(fn);
	}

}
