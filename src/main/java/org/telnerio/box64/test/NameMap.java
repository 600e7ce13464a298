/*
 * Benchmark driver for the mappers. main fills a disk-backed mapper with ten ontologies of 100000
 * objects each and reports the growth in used memory in megabytes. It then prints the mapper's
 * statistics and two sample ids, and times two full lookup passes with testId. testChar separately
 * checks a char-keyed map against a full range of char keys.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.CharObjectMap;

import org.telnerio.fast.util.Memory;

public class NameMap {

	final static String ONT = "http://ontology.telnerio.org/";
	final static String OBJ = "localobject";

	/**
	 * Builds the same full names main registered (ontology, '#', local name), so every lookup
	 * hits. It returns the elapsed milliseconds for 1,000,000 lookups.
	 */
	public static long testId(Mapper mapper){
		long t1 = System.currentTimeMillis();
		for(int ont=0; ont<10; ont++){
			String ontName = ONT+ont;
			for(int obj=0; obj<100000; obj++){
				mapper.id(ontName+'#'+OBJ+obj);
			}
		}
		long t2 = System.currentTimeMillis();
		return t2-t1;
	}

	public static void testChar(){
		CharObjectMap<Character> map = CCreator.newCharObjectMap(200);
		char ch=0;
		// The loop stops when ch equals Character.MAX_VALUE, so that value is never inserted and
		// 65535 keys (0 to 65534) are stored.
		for(; ch!=Character.MAX_VALUE; ch++){
			map.put(ch, ch);
		}
		System.out.println("SIZE: "+map.size());
		int counter=0;
		for(ch=0; ch!=Character.MAX_VALUE; ch++){
			if(ch!=map.get(ch)) throw new RuntimeException(String.valueOf(ch));
			counter++;
		}
		System.out.println("SIZE2:"+counter);
	}

	public static void main(String[] args) throws Exception {

		long t1 = Memory.getUsedMemory();
		Mapper mapper = new DiskMapper();

		for(int ont=0; ont<10; ont++){
			String ontName = ONT+ont;
			for(int obj=0; obj<100000; obj++){
				mapper.addObject(ontName, OBJ+obj);
			}
		}
		long t2 = Memory.getUsedMemory();
		long m = t2-t1;
		System.out.println("Memory: "+(m/1024/1024)+"MB");
		mapper.test();
		// The first lookup is an ontology's own id, and the second is the full name of one of its
		// objects.
		System.out.println(mapper.id(ONT+7));
		System.out.println(mapper.id(ONT+7+'#'+OBJ+7));
		System.out.println();
		System.out.println(testId(mapper));
		System.out.println(testId(mapper));
	}
}
