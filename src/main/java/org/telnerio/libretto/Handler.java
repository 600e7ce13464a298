/*
 * Each execute call builds an Interpreter over the query, parses every statement first and then
 * evaluates each one in order with no context item, collecting one result per statement. The
 * constructor maps the prefixes v, fn and xsd and registers the built-in functions count,
 * distinct, lower-case and get-ontologies under TELNERIO with "#". Interpreter finds functions
 * through getFunctions, reads and changes the prefix mapping, and stores the property order of
 * positional class declarations through setConstructor, so later runs on the same handler see all
 * of these.
 */
package org.telnerio.libretto;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.telnerio.libretto.adapter.EntityId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.function.FunctionDef;
import org.telnerio.libretto.function.FunctionType;
import org.telnerio.libretto.parser.FunctionTable;

/**
 * Runs query scripts. Holds the prefix mapping, which the scripts' declarations change for later
 * runs too, the function table and the property order of the classes declared with (...).
 */
public class Handler {
	/**
	 * No trailing '#': names are built as TELNERIO plus "#local", and because both v and fn map
	 * here, "v:count" and "fn:count" expand to the name of the built-in count.
	 */
	public static final String TELNERIO = "http://telnerio.org/";

	private static final String VALUE = TELNERIO + "#value";

	private final Map<String, String> mapping = new LinkedHashMap<String, String>();
	private final FunctionTable functions = new FunctionTable();
	/**
	 * A class's full name to its property names in the order of a "class X(...)" declaration;
	 * getConstructor and setConstructor guard it with the handler's lock.
	 */
	private final Map<String, List<String>> constructors = new HashMap<String, List<String>>();
	private PrintWriter printWriter;

	public Handler() {
		mapping.put("v", TELNERIO);
		mapping.put("fn", TELNERIO);
		mapping.put("xsd", "http://www.w3.org/2001/XMLSchema");
		// One parameter, items, that is COLLECTION_WISE; count and distinct share this type and
		// are the two built-ins created with true, unlike lower-case and get-ontologies.
		FunctionType items = new FunctionType(new String[] {"items"}, new int[] {T.COLLECTION_WISE}, new String[] {VALUE});
		functions.add(new FunctionDef(TELNERIO + "#count", true, items) {
			@Override
			public OntCollection call(final LocalContext ctx, final List<OntCollection> args) {
				// The size of the single argument, so three items give a one-element collection
				// holding 3.
				return single(args.get(0).size());
			}
		});
		functions.add(new FunctionDef(TELNERIO + "#distinct", true, items) {
			@Override
			public OntCollection call(final LocalContext ctx, final List<OntCollection> args) {
				OntCollection ret = OntCC.newCol();
				// LinkedHashSet drops items equal to an earlier one and keeps first-seen order;
				// the result is a plain collection, not an object collection.
				ret.addAll(new LinkedHashSet<Object>(args.get(0)));
				return ret;
			}
		});
		functions.add(new FunctionDef(TELNERIO + "#lower-case", false,
				new FunctionType(new String[] {"s"}, new int[] {T.ONE}, new String[] {TELNERIO + "#string"})) {
			@Override
			public OntCollection call(final LocalContext ctx, final List<OntCollection> args) {
				OntCollection ret = OntCC.newCol();
				for (Object o : args.get(0)) {
					// Each value of the argument is turned to text and lower-cased with
					// Locale.ROOT, so the result does not depend on the default locale.
					ret.add(o.toString().toLowerCase(Locale.ROOT));
				}
				return ret;
			}
		});
		functions.add(new FunctionDef(TELNERIO + "#get-ontologies", false,
				new FunctionType(new String[0], new int[0], new String[0])) {
			@Override
			public OntCollection call(final LocalContext ctx, final List<OntCollection> args) {
				OntCollection ret = OntCC.newCol();
				// Each ontology id becomes an EntityId bound to the context's worker.
				for (int id : ctx.getWorker().ontologies()) {
					ret.add(new EntityId(ctx.getWorker(), id));
				}
				return ret;
			}
		});
	}

	/**
	 * A plain one-element collection, used for literals, counts and single entities.
	 */
	static OntCollection single(final Object o) {
		OntCollection ret = OntCC.newCol();
		ret.add(o);
		return ret;
	}

	/**
	 * The live mapping from a prefix to an ontology; "" is the default prefix.
	 */
	public Map<String, String> getMapping() {
		return mapping;
	}

	public void setPrintWriter(final PrintWriter printWriter) {
		this.printWriter = printWriter;
	}

	public PrintWriter getPrintWriter() {
		return printWriter;
	}

	public FunctionTable getFunctions() {
		return functions;
	}

	/**
	 * Synchronized on the handler, the same lock that prefix declarations take when they change
	 * the mapping.
	 */
	synchronized List<String> getConstructor(final String classFullName) {
		return constructors.get(classFullName);
	}

	synchronized void setConstructor(final String classFullName, final List<String> props) {
		constructors.put(classFullName, props);
	}

	/**
	 * Runs the statements in order; gives one collection per statement that is not empty.
	 */
	public Collection<Collection> execute(final LocalContext ctx, final String query) {
		// A null query fails here instead of in the tokenizer.
		if (query == null) {
			throw new LibrettoException("No query");
		}
		List<Collection> ret = new ArrayList<Collection>();
		// The constructor tokenizes the whole query, so a bad character or unterminated string
		// anywhere fails before any statement runs.
		Interpreter interpreter = new Interpreter(ctx, query);
		// parseScript parses every statement before the first one runs, so a syntax error anywhere
		// stops the whole script; the statements then run in order, and a prefix declared earlier
		// is seen by later expansions.
		for (Interpreter.Expr statement : interpreter.parseScript()) {
			ret.add(statement.eval(null));
		}
		return ret;
	}
}
