/*
 * Gives each distinct name a sequential int id. The name-to-id map stays in memory, but each new
 * name's bytes are appended to a file in the working directory and only the starting offset is
 * kept. addObject names the ontology, then the ontology plus '#' plus the local name, and passes
 * both ids to the base index.
 */
package org.telnerio.box64.test;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.ObjectIntMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class DiskMapper extends BaseMapper {

	private int counter = 0;
	/**
	 * UTF-16 big-endian with no byte-order mark, so every char of a name takes exactly two bytes
	 * in the file.
	 */
	private final Charset charset = Charset.forName("UnicodeBigUnmarked");
	private final RandomAccessFile raf;
	private final IntIntMap idName = CCreator.newIntIntMap(200);
	private final ObjectIntMap<String> nameId = CCreator.newObjectIntMap(200);

	public DiskMapper() throws FileNotFoundException {
		File file = new File("diskmapper.data");
		raf = new RandomAccessFile(file, "rw");
	}

	public int name(String name) throws IOException {
		Integer id = nameId.get(name);
		if (id != null) return id;
		int i = counter++;
		nameId.put(name, i);
		// The offset is read before the write, so it marks where this name begins; its end is
		// where the next name starts.
		idName.put(i, (int)raf.getFilePointer());
		raf.write(name.getBytes(charset));
		return i;
	}

	@Override
	public void addObject(String ont, String local) throws IOException {
		int ontId = name(ont);
		int objId = name(ont+'#'+local);
		addObject(ontId, objId);
	}

	@Override
	public void test() throws IOException {
		System.out.println(raf.getFilePointer());
		super.test();
	}

	@Override
	public int id(String fn) {
		return nameId.get(fn);
	}

}
