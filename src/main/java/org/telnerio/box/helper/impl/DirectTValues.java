/*
 * Reads the text-like values that one object holds under one tproperty, asking the worker again on
 * every call with no caching. Single-value getters return the first element, or null when there is
 * none. Each list getter copies or wraps a fresh array. All object and entity accessors throw,
 * because a tproperty has no object values.
 */
package org.telnerio.box.helper.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;

public class DirectTValues implements Values {
	private final BoxWorker worker;
	private final int objectId;
	private final int tpropId;
	
	public DirectTValues(final BoxWorker worker, final int objectId, final int tpropId) {
		this.worker = worker;
		this.objectId = objectId;
		this.tpropId = tpropId;
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Fetches the whole string array just to count it, so isEmpty and size each cost a full worker
	 * lookup.
	 */
	public int size() {
		return worker.strings(objectId,  tpropId).length;
	}

	public boolean isObject() {
		return false;
	}

	@Override
	public boolean isEntity() {
		return false;
	}

	/**
	 * An inner (non-static) class, so its message can use the enclosing instance's worker and
	 * tpropId to name the property.
	 */
	public class NotOPropertyException extends UnsupportedOperationException {
		private NotOPropertyException() {
			super(worker.name(tpropId) + " is not oproperty");
		}
	}

	@Override
	public VMap map() {
		throw new NotOPropertyException();
	}

	@Override
	public List<VMap> maps() {
	    throw new NotOPropertyException();
	}

	@Override
	public Integer object() {
	    throw new NotOPropertyException();
	}

	@Override
	public List<Integer> objects() {
	    throw new NotOPropertyException();
	}

	@Override
	public String string() {
		// Only the first value is used; with several values the rest are ignored.
		String[] strings = worker.strings(objectId, tpropId);
		if (strings.length == 0) {
			return null;
		}
		
		return strings[0];
	}

	public List<String> strings() {
		// Arrays.asList gives a fixed-size list over the fetched array, so add or remove on it
		// throws.
		return Arrays.asList(worker.strings(objectId, tpropId));
	}

	public Integer integer() {
		int[] ints = worker.ints(objectId, tpropId);
		if (ints.length == 0) {
			return null;
		}
		
		return ints[0];
	}

	/**
	 * Boxes each primitive into a new ArrayList, so the caller may change the result freely.
	 */
	public List<Integer> integers() {
		int[] ints = worker.ints(objectId, tpropId);
		List<Integer> ret = new ArrayList<Integer>(ints.length);
		for (int i : ints) {
			ret.add(i);
		}
		
		return ret;
	}

	public Long longV() {
		long[] longs = worker.longs(objectId, tpropId);
		if (longs.length == 0) {
			return null;
		}

		return longs[0];
	}

	public List<Long> longs() {
		long[] longs = worker.longs(objectId, tpropId);
		List<Long> ret = new ArrayList<Long>(longs.length);
		for (long i : longs) {
			ret.add(i);
		}

		return ret;
	}

	public Date dateTime() {
	    Date[] dates = worker.dateTimes(objectId, tpropId);
	    if (dates.length == 0) {
	        return null;
	    }
	    
	    return dates[0];
	}

	public List<Date> dateTimes() {
	    return Arrays.asList(worker.dateTimes(objectId, tpropId));
	}

	/**
	 * Unlike the other single-value getters, an empty property yields false instead of null,
	 * because the return type is primitive.
	 */
	public boolean booleanV() {
		boolean[] booleans = worker.booleans(objectId, tpropId);
		if (booleans.length == 0) {
			return false;
		}
		return booleans[0];
	}

	public List<Boolean> booleans() {
		boolean[] booleans = worker.booleans(objectId, tpropId);
		List<Boolean> ret = new ArrayList<Boolean>(booleans.length);
		for (boolean i : booleans) {
			ret.add(i);
		}
		return ret;
	}

	/**
	 * Throws a plain UnsupportedOperationException rather than NotOPropertyException, with a fixed
	 * message that does not name the property.
	 */
	@Override
	public Integer entity() {
		throw new UnsupportedOperationException("There are no entity values");
	}

	@Override
	public List<Integer> entities() {
		throw new UnsupportedOperationException("There are no entity values");
	}
}
