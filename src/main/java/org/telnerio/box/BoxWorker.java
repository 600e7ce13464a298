/*
 * Read and query side of store access. Records are addressed by int ids that name, id and resolve
 * translate to and from names. Values are returned as arrays per record and, optionally, per
 * property. Query methods take a QContext plus either query text or a Query object. write() gives
 * the matching BoxWriter, and commit, rollback and close end the unit of work.
 */
package org.telnerio.box;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Date;
import java.util.List;

import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;

public interface BoxWorker {

	public BoxWriter write();

	public String name(int id);
	/**
	 * Returns a boxed Integer, whereas resolve returns a primitive int.
	 */
	public Integer id(String name);
	/**
	 * Overload that takes a fallback name alongside the id.
	 */
	public String name(int id, String defaultName);
	public String local(int id);
	public int ontology(int id);
	public Entity entity(String name);
	public Entity entity(int id);
	
	public int resolve(String name);
	public int resolve(String name, Entity type);
	
	public int[] ontologies();
	/**
	 * Most record listings come in a plain form and a Direct form taking the same record id.
	 */
	public int[] objects(int recordId);
	public int[] objectsDirect(int recordId);
	public int[] classes(int recordId);
	public int[] classesDirect(int recordId);
	public int[] subclasses(int recordId);
	public int[] subclassesDirect(int recordId);
	public int[] types(int recordId);
	public int[] tprops(int recordId);
	public int[] tpropsDirect(int recordId);
	public int[] oprops(int recordId);
	public int[] opropsDirect(int recordId);
	/**
	 * Each value getter is overloaded: one form takes only the record, the other also names a
	 * single property.
	 */
	public String[] strings(int recordId);
	public String[] strings(int recordId, int property);
	public int[] ints(int recordId);
	public int[] ints(int recordId, int property);
	public long[] longs(int recordId);
	public long[] longs(int recordId, int property);
	public Date[] dateTimes(int recordId);
	public Date[] dateTimes(int record, int property);
	public boolean[] booleans(int recordId);
	public boolean[] booleans(int recordId, int property);
	public byte[][] binaries(int recordId);
	public byte[][] binaries(int recordId, int property);
	/**
	 * Instead of returning arrays, these write the value at one index to a Writer, stream or file,
	 * with a charset for text written to a file.
	 */
	public void string(int record, int property, int index, Writer writer);
	public void string(int record, int property, int index, File file, String charset);
	public void binaries(int record, int property, int index, OutputStream stream);
	public void binaries(int record, int property, int index, File file);
	public int[] objects(int record, int property);
	public int[] owners(String typeName);
	public int[] owners(int recordId, String typeName);
	public int[] owners(int recordId);
	public int[] owners(int recordId, int property);
	
	/**
	 * Returns boxed Integers, matching BoxWriter.setDomain and setRange, which accept an Integer.
	 */
	public Integer range(int property);
	public Integer domain(int property);
	public String anno(int recordId, String name);
	public String[] annames(int recordId);
	
	/**
	 * Every query method exists twice: once taking query text and once taking a Query object. The
	 * two differ only in how the query is given.
	 */
	public List<Values> q(QContext context, String type);
	public List<Values> q(QContext context, Query type);
    public Values qValues(QContext context, String query);
    public Values qValues(QContext context, Query query);
    public Integer qObject(QContext context, String query);
    public Integer qObject(QContext context, Query query);
    public List<Integer> qObjects(QContext context, String query);
    public List<Integer> qObjects(QContext context, Query query);
	public VMap qMap(QContext context, String query);
	public VMap qMap(QContext context, Query query);
	public List<VMap> qMaps(QContext context, String query);
	public List<VMap> qMaps(QContext context, Query query);
    public String qString(QContext context, String query);
    public String qString(QContext context, Query query);
    public List<String> qStrings(QContext context, String query);
    public List<String> qStrings(QContext context, Query query);
    public Date qDate(QContext context, String query);
    public Date qDate(QContext context, Query query);
    public List<Date> qDates(QContext context, String query);
    public List<Date> qDates(QContext context, Query query);
	
	public RequireLevel isRequired(int recordId);

	/**
	 * Runs a BoxDirectClient and returns its T.
	 */
	public <T> T clientDirect(BoxDirectClient<T> client);

	public int getTransactionId();
	
	/**
	 * Unlike rollback, commit reports a boolean result.
	 */
	public boolean commit();
	public void rollback();
	public void close();

}
