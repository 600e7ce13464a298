/*
 * A query text with values bound by index, created through QContext. Each setter stores a V that
 * delays conversion until generate(), when a worker is known. At that point each value is resolved
 * or wrapped and set on the LocalContext as variable "_" plus its index. The text itself is
 * returned unchanged, so it must refer to those variable names.
 */
package org.telnerio.box.query;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;

public class Query {
	private final QContext ctx;
	private final String query;
	/**
	 * Keyed by index; setting the same index again replaces the earlier value.
	 */
	private final Map<Integer, V> vals = new HashMap<Integer, Query.V>();

	protected Query(final QContext ctx, final String query) {
		this.ctx = ctx;
		this.query = query;
	}
	
	/**
	 * Example: a value set at index 2 becomes variable "_2". A null wrap result, such as a string
	 * set to null, aborts with IllegalStateException.
	 */
	protected String generate(final LocalContext lc) {
		BoxWorker worker = lc.getWorker();
		for (Map.Entry<Integer, V> entry : vals.entrySet()) {
			Object o = entry.getValue().wrap(worker);
			if (o == null) {
				throw new IllegalStateException("Unknown value for " + entry.getKey());
			}
			lc.setVar("_" + entry.getKey(), o);
		}
		
		return query;
	}
	
	public void setString(final int index, final String str) {
		vals.put(index, new StringV(str));
	}
	
	/**
	 * The int is stored as its decimal string, so the query sees text, not a number.
	 */
	public void setInt(final int index, final int v) {
		setString(index, String.valueOf(v));
	}
	
	/**
	 * Takes a full name resolved later by the worker, while setObj expands a prefixed name right
	 * away through ctx and can throw IllegalNameException here.
	 */
	public void setObject(final int index, final String name) {
		vals.put(index, new ObjectNameV(name));
	}
	
	public void setObj(final int index, final String prefixedName) {
		vals.put(index, new ObjectNameV(ctx.unshortenName(prefixedName)));
	}
	
	public void setObject(final int index, final int id) {
		vals.put(index, new ObjectIdV(id));
	}
	
	public void setDateTime(final int index, final Date d) {
		vals.put(index, new DateTimeV(d));
	}
	
	public void setStrings(final int index, final List<String> strings) {
		vals.put(index, new StringsV(strings));
	}
	
	/**
	 * The element type is judged from the first element alone; a later element of another type
	 * fails with ClassCastException. An empty list becomes an empty id collection.
	 */
	public void setObjects(final int index, final List<?> objects) {
		V v;
		if (objects.isEmpty()) {
			v = new ObjectIdsV(new int[0]);
		} else {
			Object first = objects.get(0);
			if (first instanceof String) {
				ObjectNamesV names = new ObjectNamesV();
				v = names;
				for (Object o : objects) {
					names.names.add((String)o);
				}
			} else if (first instanceof Integer) {
				int[] m = new int[objects.size()];
				int t = 0;
				for (Object o : objects) {
					m[t++] = (Integer)o;
				}
				v = new ObjectIdsV(m);
			} else {
				throw new IllegalArgumentException("List of "+first.getClass() 
						+ " is not supported (must be List of String or List of Integer)");
			}
		}

		vals.put(index, v);
	}
	
	/**
	 * Defers conversion until generate supplies a worker.
	 */
	private interface V {
		Object wrap(final BoxWorker worker);
	}
	
	private static class StringV implements V {
		final String v;

		private StringV(final String v) {
			this.v = v;
		}

		@Override
		public Object wrap(final BoxWorker worker) {
			return v;
		}
	}

	private static class ObjectNameV implements V {
		final String v;

		private ObjectNameV(final String v) {
			this.v = v;
		}

		@Override
		public Object wrap(final BoxWorker worker) {
            // The name is resolved as an ONTOBJECT at generate time, not when set.
            return ObjectId.newId(worker, worker.resolve(v, Entity.ONTOBJECT));
		}
	}

	private static class ObjectIdV implements V {
		final int v;

		private ObjectIdV(final int v) {
			this.v = v;
		}

		@Override
		public Object wrap(final BoxWorker worker) {
			return ObjectId.newId(worker, v);
		}
	}

	private static class DateTimeV implements V {
		final Date v;

		private DateTimeV(final Date v) {
			this.v = v;
		}

		@Override
		public Object wrap(final BoxWorker worker) {
			// Dates are passed as formatted strings, not Date objects.
			return DateHelper.format(v);
		}
	}
	
	private static class ObjectNamesV implements V {
		final List<String> names = new ArrayList<String>();

		@Override
		public Object wrap(final BoxWorker worker) {
			OntCollection col = OntCC.newCol();
			for (String name : names) {
	            col.addObject(worker, worker.resolve(name, Entity.ONTOBJECT));
			}
			return col;
		}
	}

	private static class ObjectIdsV implements V {
		final int[] ids;

		private ObjectIdsV(final int[] ids) {
			this.ids = ids;
		}

		@Override
		public Object wrap(final BoxWorker worker) {
			OntCollection col = OntCC.newCol();
			col.addObjects(worker, ids);
			return col;
		}
	}

	private static class StringsV implements V {
		final List<String> v;

		private StringsV(final List<String> v) {
			this.v = v;
		}

		/**
		 * Each string is added as a plain value, not resolved as an object name.
		 */
		@Override
		public Object wrap(final BoxWorker worker) {
			OntCollection col = OntCC.newCol();
			for (String string : v) {
				col.add(string);
			}
			return col;
		}
	}
}
