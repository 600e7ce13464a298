/*
 * Holds query state around one Handler: prefix-to-URI mappings, the function table and an optional
 * shared variable table. Names go between prefixed and full form here. Queries run either on raw
 * text or on a Query whose bound values are set as variables first. When global-var mode is off,
 * each execution gets a fresh VarTable, so variables are not kept between runs. Results are
 * wrapped as QueryValues.
 */
package org.telnerio.box.query;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.exception.IllegalNameException;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.box.helper.Values;
import org.telnerio.libretto.Handler;
import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.libretto.parser.FunctionTable;
import org.telnerio.libretto.parser.VarTable;

public class QContext {
	/**
	 * The handler owns the prefix map, the function table and the print writer; every method here
	 * goes through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Null means global-var mode is off; otherwise this table is shared by all executions and read
	 * by getGlobalVar.
	 */
	private VarTable vars = null;

	public synchronized void setPrefix(final String prefix,
			final String uri) {
		handler.getMapping().put(prefix, uri);
	}
	
	/**
	 * The empty prefix "" stands for the default ontology, used for names without a colon.
	 */
	public synchronized void setDefaultPrefix(final String uri) {
		setPrefix("", uri);
	}
	
	public synchronized Map<String,String> getPrefixes() {
		return Collections.unmodifiableMap(handler.getMapping());
	}
	
	public void setPrintWriter(final PrintWriter writer) {
		handler.setPrintWriter(writer);
	}

	public PrintWriter getPrintWriter() {
		return handler.getPrintWriter();
	}
	
	/**
	 * Example: with "ex" mapped to U, "ex:Foo" gives U#Foo; a bare "Foo" uses the "" mapping.
	 * Unlike the other prefix methods, it reads the map without the lock.
	 */
	public String unshortenName(final String prefixedName) {
		int colon = prefixedName.indexOf(':');
		String uri;
		String name;

		if (colon == -1) {
			uri = handler.getMapping().get("");
			if (uri == null) {
				throw new IllegalNameException("Default ontology prefix is not defined ("
						+prefixedName+")");
			}
			name = prefixedName;
		} else {
			String prefix = prefixedName.substring(0, colon);
			uri = handler.getMapping().get(prefix);
			if (uri == null) {
				throw new IllegalNameException("Prefix "+prefix+" is not defined ("
						+prefixedName+")");
			}
			name = prefixedName.substring(colon+1);
		}
		if (name.isEmpty()) {
			throw new IllegalNameException("Local name is empty ("+prefixedName+")");
		}
		// Only the first colon splits prefix from local part, so "a:b:c" leaves "b:c", which is
		// rejected here.
		if (name.indexOf(':') != -1) {
			throw new IllegalNameException("Local name contains ':' symbol ("
					+prefixedName+")");
		}
		return uri + "#" + name;
	}
	
	/**
	 * A name in the default ontology gets no prefix at all. Otherwise the first entry whose URI
	 * matches wins, in the map's own iteration order. Returns null when no prefix maps to the
	 * ontology.
	 */
	public synchronized String shortName(final String fullName) {
		SplittedName sn = NameHelper.splitName(fullName);
		String prefix = null;
		if (sn.ontology().equals(handler.getMapping().get(""))) {
			prefix = "";
		} else {
			for (Map.Entry<String, String> entry : handler.getMapping().entrySet()) {
				if (entry.getValue().equals(sn.ontology())) {
					prefix = entry.getKey() + ":";
					break;
				}
			}
		}
		if (prefix == null) {
			return null;
		}
		return prefix + sn.local();
	}

	/**
	 * Keeps only names that start with uri plus "#", so a name in another ontology whose URI only
	 * begins with uri is excluded. Names without a definition are skipped.
	 */
	public List<FunctionInfo> getFunctions(final BoxWorker worker, final String uri) {
		List<FunctionInfo> ret = new ArrayList<FunctionInfo>();
		String goodStart = uri + "#";
		FunctionTable functions = handler.getFunctions();
		for (int t=0, size=functions.howManyNames(); t<size; ++t) {
			String name = functions.getName(t);
			if (name.startsWith(goodStart)) {
				FunctionDef def = functions.getDefinition(t);
				if (def != null) {
					ret.add(new FunctionInfo(worker, def));
				}
			}
		}
		return ret;
	}

	public synchronized Query createQuery(final String query) {
		return new Query(this, query);
	}
	
	/**
	 * Turning the mode on keeps an existing table; turning it off drops all stored variables.
	 */
	public synchronized void setGlobalVarMode(final boolean mode) {
		if (mode) {
			if (vars == null) {
				vars = new VarTable();
			}
		} else {
			vars = null;
		}
	}
	
	/**
	 * Only the VarTable choice happens under the lock; the query itself runs outside it, so
	 * several executions can run at once.
	 */
	public Collection<Collection> execute(final BoxWorker worker, final String query) {
		VarTable v;
		synchronized (this) {
			v = vars;
			if (v == null) {
				v = new VarTable();
			}
		}
		return handler.execute(new LocalContext(handler, worker, v), query);
	}
	
	/**
	 * The LocalContext must exist before generate, because generate binds the query's set values
	 * into it as variables.
	 */
	public Collection<Collection> execute(final BoxWorker worker, final Query q) {
		VarTable v;
		synchronized (this) {
			v = vars;
			if (v == null) {
				v = new VarTable();
			}
		}
		LocalContext lc = new LocalContext(handler, worker, v);
		return handler.execute(lc, q.generate(lc));
	}
	
	/**
	 * Any failure, such as an unknown name, yields null instead of an exception.
	 */
	public synchronized Values getGlobalVar(final BoxWorker worker, final String name) {
		if (vars == null) {
			throw new IllegalStateException("Variable values are available only at the GlobalVarMode");
		}
		
		try {
			return new QueryValues(worker,
					(OntCollection)vars.getVarValue(vars.checkVar(name)));
		} catch (Exception t) {
			/* No such var, unbind */
			return null;
		}
	}

	public static List<Values> convertListValues(final BoxWorker worker,
			final Collection<Collection> res) {
		List<Values> ret = new ArrayList<Values>(res.size());
		for (Collection r : res) {
			ret.add(new QueryValues(worker, (OntCollection)r));
		}
		return ret;
	}
	
	/**
	 * Only the last collection is wrapped, e.g. three results give the third; an empty result
	 * gives an empty QueryValues.
	 */
	public static Values convertValues(final BoxWorker worker, final Collection<Collection> res) {
		int size = res.size(), n = 0;
		for (Collection r : res) {
			if (++n == size) {
				return new QueryValues(worker, (OntCollection)r);
			}
		}
		return new QueryValues(worker, null);
	}
}
