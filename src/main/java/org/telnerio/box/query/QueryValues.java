/*
 * Wraps one result collection as Values. Single-value getters read element 0 or return null when
 * empty. List getters return live AbstractList views over the collection, converting each element
 * on access. Object, map and entity access cast elements to ObjectId or EntityId. Strings, numbers
 * and dates are converted from whatever the element holds. Boolean access is not supported.
 */
package org.telnerio.box.query;

import java.util.AbstractList;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;
import org.telnerio.libretto.adapter.EntityId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;

public class QueryValues implements Values {
	private final BoxWorker worker;
	private final OntCollection col;
	
	public QueryValues(final BoxWorker worker, OntCollection col) {
		this.worker = worker;
		// A null collection becomes an empty one, so every accessor can rely on col being
		// non-null.
		if (col == null) {
			col = OntCC.newCol();
		}
		this.col = col;
	}

	@Override
	public boolean isEmpty() {
		return col.isEmpty();
	}

	@Override
	public int size() {
		return col.size();
	}

	@Override
	public boolean isObject() {
		return col.isObjCol();
	}

	/**
	 * True for an object collection; false when empty; otherwise true only if every element is an
	 * EntityId.
	 */
	@Override
	public boolean isEntity() {
		if (isObject()) {
			return true;
		}
		if (col.isEmpty()) {
			return false;
		}
		for (Object o : col) {
			if (!(o instanceof EntityId)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public VMap map() {
		if (col.isEmpty()) {
			return null;
		}
		ObjectId obj = (ObjectId)col.get(0);
		return new VMap(worker, obj.id());
	}

	/**
	 * Elements are cast on each get, so a non-object element fails with ClassCastException only
	 * when that index is read.
	 */
	@Override
	public List<VMap> maps() {
		return new AbstractList<VMap>() {
			@Override
			public VMap get(final int index) {
				ObjectId obj = (ObjectId)col.get(index);
				return new VMap(worker, obj.id());

			}

			@Override
			public int size() {
				return col.size();
			}
		};
	}

	@Override
	public Integer object() {
		if (col.isEmpty()) {
			return null;
		}
		ObjectId obj = (ObjectId)col.get(0);
		return obj.id();
	}

	@Override
	public List<Integer> objects() {
		return new AbstractList<Integer>() {
			@Override
			public Integer get(final int index) {
				ObjectId obj = (ObjectId)col.get(index);
				return obj.id();
			}

			@Override
			public int size() {
				return col.size();
			}
		};
	}

	@Override
	public Integer entity() {
		if (col.isEmpty()) {
			return null;
		}
		EntityId entity = (EntityId)col.get(0);
		return entity.id();
	}

	@Override
	public List<Integer> entities() {
		return new AbstractList<Integer>() {
			@Override
			public Integer get(final int index) {
				EntityId obj = (EntityId)col.get(index);
				return obj.id();
			}

			@Override
			public int size() {
				return col.size();
			}
		};
	}

	/**
	 * Entities are named through the worker; anything else uses its toString.
	 */
	private String convertToString(final Object o) {
		if (o instanceof EntityId) {
			return worker.name(((EntityId)o).id());
		} else {
			return o.toString();
		}
	}
	
	/**
	 * Non-Integer elements are parsed from their text, e.g. Long 5 gives "5" and then 5; text like
	 * "5.0" throws NumberFormatException.
	 */
	private Integer convertToInteger(final Object o) {
		if (o instanceof Integer) {
			return (Integer)o;
		} else {
			return Integer.valueOf(o.toString());
		}
	}
	
	/**
	 * Any Number is narrowed or widened through longValue, e.g. Double 5.9 gives 5; other values
	 * are parsed from their text.
	 */
	private Long convertToLong(final Object o) {
		if (o instanceof Long) {
			return (Long)o;
		} else if (o instanceof Number) {
			return ((Number)o).longValue();
		} else {
			return Long.valueOf(o.toString());
		}
	}
	
	@Override
	public String string() {
		if (col.isEmpty()) {
			return null;
		}
		return convertToString(col.get(0));
	}

	@Override
	public List<String> strings() {
		return new AbstractList<String>() {
			@Override
			public String get(final int index) {
				return convertToString(col.get(index));
			}
			@Override
			public int size() {
				return col.size();
			}
		};
	}

	@Override
	public Integer integer() {
		if (col.isEmpty()) {
			return null;
		}
		return convertToInteger(col.get(0));
	}

	@Override
	public List<Integer> integers() {
		return new AbstractList<Integer>() {
			@Override
			public Integer get(final int index) {
				return convertToInteger(col.get(index));
			}
			@Override
			public int size() {
				return col.size();
			}
		};
	}

	@Override
	public Long longV() {
		if (col.isEmpty()) {
			return null;
		}
		return convertToLong(col.get(0));
	}

	@Override
	public List<Long> longs() {
		return new AbstractList<Long>() {
			@Override
			public Long get(final int index) {
				return convertToLong(col.get(index));
			}
			@Override
			public int size() {
				return col.size();
			}
		};
	}

	/**
	 * Goes through convertToString, so an entity element would be parsed from its name.
	 */
	private Date convertToDateTime(final Object o) {
		return DateHelper.parse(convertToString(o));
	}
	
	@Override
	public Date dateTime() {
		if (col.isEmpty()) {
			return null;
		}
		return convertToDateTime(col.get(0));
	}

	@Override
	public List<Date> dateTimes() {
	    return new AbstractList<Date>() {
            @Override
            public Date get(final int index) {
                return convertToDateTime(col.get(index));
            }
            @Override
            public int size() {
                return col.size();
            }
        };
	}

	/**
	 * Boolean values are not supported for query results; both boolean accessors always throw.
	 */
	@Override
	public boolean booleanV() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<Boolean> booleans() {
		throw new UnsupportedOperationException();
	}
}
