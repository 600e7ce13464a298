/*
 * Shared base for object-valued properties: subclasses supply the ids through ovalues(), and every
 * object, entity, map and string accessor here is built on that array. Strings are the worker's
 * names for those ids. Every numeric, boolean and date accessor routes to tpropException(), which
 * subclasses make throw.
 */
package org.telnerio.box.helper.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;

public abstract class OValues implements Values {
	protected final BoxWorker worker;
	
	protected OValues(final BoxWorker worker) {		
		this.worker = worker;
	}
	
	/**
	 * Must return the object ids, never null; an empty array means no values.
	 */
	public abstract int[] ovalues();
	
	/**
	 * Generic in T so each typed accessor below can "return" its result; subclasses throw instead
	 * of returning.
	 */
	public abstract <T> T tpropException();
	
	public boolean isEmpty() {
		return size() == 0;
	}

	public int size() {
		return ovalues().length;
	}

	public boolean isObject() {
		return true;
	}

	@Override
	public boolean isEntity() {
		return true;
	}

	/**
	 * The first id becomes a VMap over that object; an empty array gives null.
	 */
	public VMap map() {
		int[] objects = ovalues();
		if (objects.length == 0) {
			return null;
		}
		return new VMap(worker, objects[0]);
	}

	@Override
	public List<VMap> maps() {
		List<VMap> ret = new ArrayList<VMap>();
		for (int v : ovalues()) {
			ret.add(new VMap(worker, v));
		}
		return ret;
	}

	public Integer object() {
		int[] objects = ovalues();
		if (objects.length == 0) {
			return null;
		}

		return objects[0];
	}

	public List<Integer> objects() {
		List<Integer> ret = new ArrayList<Integer>();
		for (int v : ovalues()) {
			ret.add(v);
		}
		return ret;
	}

	@Override
	public Integer entity() {
		return object();
	}

	@Override
	public List<Integer> entities() {
		return objects();
	}

	/**
	 * Returns the worker's name for the first object, not a stored string.
	 */
	public String string() {
		int[] objects = ovalues();
		if (objects.length == 0) {
			return null;
		}
		return worker.name(objects[0]);
	}

	public List<String> strings() {
		List<String> ret = new ArrayList<String>();
		for (int v : ovalues()) {
			ret.add(worker.name(v));
		}
		return ret;
	}

	/**
	 * The cast never runs, because tpropException throws before it returns.
	 */
	@SuppressWarnings("unchecked")
	public Integer integer() {
		return (Integer)tpropException();
	}

	@SuppressWarnings("unchecked")
	public List<Integer> integers() {
		return (List<Integer>)tpropException();
	}

	@SuppressWarnings("unchecked")
	public Long longV() {
		return (Long)tpropException();
	}

	@SuppressWarnings("unchecked")
	public List<Long> longs() {
		return (List<Long>)tpropException();
	}

	/**
	 * Unboxing a null result here would throw NullPointerException, but tpropException throws
	 * first.
	 */
	@SuppressWarnings("unchecked")
	public boolean booleanV() {
		return (Boolean)tpropException();
	}

	@SuppressWarnings("unchecked")
	public List<Boolean> booleans() {
		return (List<Boolean>)tpropException();
	}

	@SuppressWarnings("unchecked")
	public Date dateTime() {
		return (Date)tpropException();
	}

	@SuppressWarnings("unchecked")
	public List<Date> dateTimes() {
		return (List<Date>)tpropException();
	}
}
