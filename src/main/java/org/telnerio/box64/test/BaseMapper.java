/*
 * Keeps a two-way index between ontology ids and the object ids registered under them. Each
 * concrete mapper turns names into ids and then calls addObject(int, int), and test prints the
 * size of both directions.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;

import java.io.IOException;

public abstract class BaseMapper implements Mapper {

	/**
	 * Each object id maps to one ontology id, and a later put for the same object overwrites it;
	 * the per-ontology lists in ontObj only ever grow.
	 */
	private final IntIntMap objOnt=CCreator.newIntIntMap(200);
	private final IntObjectMap<IntList> ontObj=CCreator.newIntObjectMap(200);

	public void addObject(int ontId, int objId) {
		objOnt.put(objId, ontId);
		IntList list = ontObj.get(ontId);
		if(list==null){
			list = CCreator.newIntList(200);
			ontObj.put(ontId, list);
		}
		list.add(objId);
	}

	@Override
	public void test() throws IOException {
		System.out.println("object -> ontology: "+objOnt.keys().length);
		System.out.println("ontology -> objects: "+ontObj.size());
	}

}
