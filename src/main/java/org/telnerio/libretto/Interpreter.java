/*
 * Turns a script into tokens at construction, then parseScript builds a tree of Expr lambdas by
 * recursive descent. A statement is a prefix, ontology or require declaration, a class
 * declaration, or a path; a path is steps joined by '/', and each step is a primary followed by
 * any number of sorts "<< key >>" and assignment blocks "{...}". Parsing only reads tokens;
 * expansion of names, lookups and writes through worker.write() happen when the lambdas run. The
 * shared state is Handler's prefix mapping and constructor table, while params numbers the '?'
 * placeholders in parse order.
 */
package org.telnerio.libretto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.Schema;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.helper.RHelper;
import org.telnerio.libretto.adapter.EntityId;
import org.telnerio.libretto.adapter.ObjectId;
import org.telnerio.libretto.collection.OntCC;
import org.telnerio.libretto.collection.OntCollection;
import org.telnerio.libretto.function.FunctionDef;

/**
 * Parses a script into expressions and evaluates them. Names are expanded when an expression
 * runs, so a declaration counts for the statements after it.
 */
class Interpreter {

	/**
	 * An expression; item is the context item, null at the start of a statement.
	 */
	interface Expr {
		OntCollection eval(Object item);

		/**
		 * Evaluates the expression as a path step on each item of the input.
		 */
		default OntCollection evalAll(final OntCollection input) {
			// Keeps the object-collection kind of the input and appends each item's results in
			// order, with duplicates kept.
			OntCollection ret = input.isObjCol() ? OntCC.newObjCol() : OntCC.newCol();
			for (Object o : input) {
				ret.addAll(eval(o));
			}
			return ret;
		}
	}

	private static final int NAME = 0, STRING = 1, INT = 2, SYMBOL = 3, END = 4;

	/**
	 * The first match in this order wins, so "//" is taken before "/".
	 */
	private static final String[] SYMBOLS = {"//", "<<", ">>", ":=", "--", ";", ",", "/", ".", "&", "?", "$", "(", ")", "{", "}", "[", "]", "="};

	private static class Token {
		final int kind;
		final String text;
		/**
		 * The token's start as line and column, both counted from 1.
		 */
		final String where;

		Token(final int kind, final String text, final String where) {
			this.kind = kind;
			this.text = text;
			this.where = where;
		}
	}

	private final LocalContext ctx;
	private final Handler handler;
	private final BoxWorker worker;
	private final List<Token> tokens = new ArrayList<Token>();
	/**
	 * The index of the next unread token.
	 */
	private int pos = 0;
	/**
	 * Counts '?' placeholders during parsing, so the first becomes variable "_0", the next "_1",
	 * and so on.
	 */
	private int params = 0;

	Interpreter(final LocalContext ctx, final String text) {
		this.ctx = ctx;
		this.handler = ctx.getHandler();
		this.worker = ctx.getWorker();
		tokenize(text);
	}

	// ---- tokens

	private static boolean isSpace(final char c) {
		// isSpaceChar adds Unicode spaces such as the no-break space, which isWhitespace leaves
		// out.
		return Character.isWhitespace(c) || Character.isSpaceChar(c);
	}

	private static boolean isNameStart(final char c) {
		return Character.isLetter(c) || c == '_';
	}

	private static boolean isNameChar(final char c) {
		// '-' may appear inside a name, as in lower-case; namePart trims it from the end.
		return Character.isLetterOrDigit(c) || c == '_' || c == '-';
	}

	private void tokenize(final String s) {
		int i = 0, line = 1, lineStart = 0, len = s.length();
		while (true) {
			while (i < len && isSpace(s.charAt(i))) {
				if (s.charAt(i++) == '\n') {
					line++;
					lineStart = i;
				}
			}
			// Worked out after the spaces are skipped: in "a;\n  b" the token b is at "2:3".
			String where = line + ":" + (i - lineStart + 1);
			// The END token is always last, so peek can never step past the list.
			if (i == len) {
				tokens.add(new Token(END, "end of query", where));
				return;
			}
			char c = s.charAt(i);
			int start = i;
			// Either quote kind opens a string that the same kind closes; a backslash makes the
			// next character literal, so 'it\'s' gives it's and "\n" gives n.
			if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; i < len && s.charAt(i) != c; i++) {
					if (s.charAt(i) == '\\' && i + 1 < len) {
						i++;
					}
					sb.append(s.charAt(i));
				}
				// Running out of input means no closing quote was found; otherwise the increment
				// steps over the closing quote.
				if (i++ == len) {
					throw new LibrettoException("Unterminated string at " + where);
				}
				tokens.add(new Token(STRING, sb.toString(), where));
			} else if (Character.isDigit(c)) {
				while (i < len && Character.isDigit(s.charAt(i))) {
					i++;
				}
				tokens.add(new Token(INT, s.substring(start, i), where));
			} else if (isNameStart(c) || c == '*') {
				i = namePart(s, i);
				// A colon joins the name only when a name start or '*' follows, which gives
				// "ex:Person", "ex:*" and "*:*" as single names, while "p:=" lexes as p and ":=".
				if (i + 1 < len && s.charAt(i) == ':' && (isNameStart(s.charAt(i + 1)) || s.charAt(i + 1) == '*')) {
					i = namePart(s, i + 1);
				}
				tokens.add(new Token(NAME, s.substring(start, i), where));
			} else {
				String symbol = null;
				for (String sym : SYMBOLS) {
					if (s.startsWith(sym, i)) {
						symbol = sym;
						break;
					}
				}
				if (symbol == null) {
					throw new LibrettoException("Unexpected character '" + c + "' at " + where);
				}
				i += symbol.length();
				tokens.add(new Token(SYMBOL, symbol, where));
			}
		}
	}

	/**
	 * A name or '*'; a name does not end with '-', so "p--" is p and "--".
	 */
	private static int namePart(final String s, int i) {
		// '*' on its own is a complete name part.
		if (s.charAt(i) == '*') {
			return i + 1;
		}
		while (i < s.length() && isNameChar(s.charAt(i))) {
			i++;
		}
		while (s.charAt(i - 1) == '-') {
			i--;
		}
		return i;
	}

	private Token peek(final int ahead) {
		// Reads past the end are clamped to the final END token.
		return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
	}

	private boolean is(final String symbol) {
		Token t = peek(0);
		return t.kind == SYMBOL && t.text.equals(symbol);
	}

	private LibrettoException error(final Token t, final String expected) {
		return new LibrettoException("Syntax error at " + t.where + ": " + expected + " expected, but '" + t.text + "' found");
	}

	private void expect(final String symbol) {
		if (!is(symbol)) {
			throw error(peek(0), "'" + symbol + "'");
		}
		pos++;
	}

	private String name() {
		Token t = peek(0);
		if (t.kind != NAME) {
			throw error(t, "name");
		}
		pos++;
		return t.text;
	}

	// ---- statements

	List<Expr> parseScript() {
		List<Expr> ret = new ArrayList<Expr>();
		// Empty statements such as ";;" are skipped, and the last statement needs no ';'.
		while (peek(0).kind != END) {
			if (is(";")) {
				pos++;
				continue;
			}
			ret.add(statement());
			if (peek(0).kind != END) {
				expect(";");
			}
		}
		return ret;
	}

	private Expr statement() {
		Token t = peek(0);
		// A declaration needs a name or "." and then a string after the keyword, as in prefix ex
		// 'u' or ontology . 'u'; otherwise a word such as prefix is parsed as an ordinary path.
		if (t.kind == NAME && peek(2).kind == STRING && (peek(1).kind == NAME || peek(1).text.equals("."))
				&& (t.text.equals("prefix") || t.text.equals("ontology") || t.text.equals("require"))) {
			pos++;
			final String kind = t.text;
			// "." stands for the default prefix "", which is why the "." token is stepped over
			// separately.
			final String prefix = is(".") ? "" : name();
			if (prefix.isEmpty()) {
				pos++;
			}
			final String uri = peek(0).text;
			pos++;
			// When it runs, ontology creates the ontology if its uri is unknown and require calls
			// the writer's require; all three kinds then map the prefix to the uri.
			return item -> {
				if (kind.equals("ontology") && worker.id(uri) == null) {
					worker.write().newOntology(uri);
				} else if (kind.equals("require")) {
					worker.write().require(uri);
				}
				synchronized (handler) {
					handler.getMapping().put(prefix, uri);
				}
				return OntCC.newCol();
			};
		}
		// Only "class" followed by a name starts a declaration; "class" alone is a name step.
		if (t.kind == NAME && t.text.equals("class") && peek(1).kind == NAME) {
			pos++;
			return classDecl();
		}
		return path();
	}

	private static class Prop {
		/**
		 * min and max hold digit text or null; a null range means the string type.
		 */
		String name, range, min, max;
	}

	private Expr classDecl() {
		final String name = name();
		final List<String> supers = new ArrayList<String>();
		// Grammar: class N extends A, B { p [1,3] {R}; q R } or with ( ) instead of { }; each part
		// after the name may be left out.
		if (peek(0).kind == NAME && peek(0).text.equals("extends")) {
			pos++;
			supers.add(name());
			while (is(",")) {
				pos++;
				supers.add(name());
			}
		}
		final List<Prop> props = new ArrayList<Prop>();
		final boolean positional = is("(");
		if (is("{") || positional) {
			String close = positional ? ")" : "}";
			pos++;
			while (!is(close)) {
				Prop p = new Prop();
				p.name = name();
				if (is("[")) {
					pos++;
					// Each bound is optional but the comma is required, so [1,] sets only the
					// minimum and [,2] only the maximum.
					p.min = peek(0).kind == INT ? peek(0).text : null;
					pos += p.min == null ? 0 : 1;
					expect(",");
					p.max = peek(0).kind == INT ? peek(0).text : null;
					pos += p.max == null ? 0 : 1;
					expect("]");
				}
				// The range may be written in braces or as a bare name.
				if (is("{")) {
					pos++;
					p.range = name();
					expect("}");
				} else if (peek(0).kind == NAME) {
					p.range = name();
				}
				props.add(p);
				// ',' or ';' separates properties; any other token ends the list and expect(close)
				// checks it, so a separator just before the closing bracket is accepted.
				if (!is(",") && !is(";")) {
					break;
				}
				pos++;
			}
			expect(close);
		}
		// Running it repeats no change already present: the class is created only if its name is
		// unknown, a superclass is added only if not already direct, a property is created only if
		// missing, and domain and range are written only when they differ.
		return item -> {
			String full = expand(name);
			BoxWriter writer = worker.write();
			int cl = worker.id(full) == null ? writer.newClass(full) : worker.resolve(full, Entity.ONTCLASS);
			for (String s : supers) {
				int superClass = worker.resolve(expand(s), Entity.ONTCLASS);
				if (!RHelper.contains(worker.classesDirect(cl), superClass)) {
					writer.addSubclass(superClass, cl);
				}
			}
			List<String> order = new ArrayList<String>();
			for (Prop p : props) {
				String propName = expand(p.name);
				// No range means TELNERIO#string, and XML Schema names are mapped by rangeName.
				int range = worker.resolve(p.range == null ? Handler.TELNERIO + "#string" : rangeName(expand(p.range)));
				// A class range makes an object property; any other range must be a type, else the
				// declaration fails.
				Entity kind = worker.entity(range) == Entity.ONTCLASS ? Entity.OPROPERTY : Entity.TPROPERTY;
				if (kind == Entity.TPROPERTY && worker.entity(range) != Entity.TYPE) {
					throw new LibrettoException(p.range + " is neither a type nor a class");
				}
				Integer prop = worker.id(propName);
				if (prop == null) {
					prop = kind == Entity.OPROPERTY ? writer.newOProperty(propName) : writer.newTProperty(propName);
				} else {
					worker.resolve(propName, kind);
				}
				// Comparing from the boxed class id also covers a property that has no domain yet.
				if (!Integer.valueOf(cl).equals(worker.domain(prop))) {
					writer.setDomain(prop, cl);
				}
				if (!Integer.valueOf(range).equals(worker.range(prop))) {
					writer.setRange(prop, range);
				}
				// The bounds are stored as the TELNERIO #mincard and #maxcard annotations with
				// their digit text.
				if (p.min != null) {
					writer.annotate(prop, Handler.TELNERIO + "#mincard", p.min);
				}
				if (p.max != null) {
					writer.annotate(prop, Handler.TELNERIO + "#maxcard", p.max);
				}
				order.add(propName);
			}
			// Only the ( ) form records the order that construct uses to match Class(name, v1, v2)
			// values to properties.
			if (positional) {
				handler.setConstructor(full, order);
			}
			return OntCC.newCol();
		};
	}

	/**
	 * An XML Schema type becomes the store's type.
	 */
	private static String rangeName(final String full) {
		// Names outside the XML Schema namespace pass unchanged; a schema type without a case here
		// fails when the declaration runs.
		if (!full.startsWith(Schema.SCHEMA_URI + "#")) {
			return full;
		}
		switch (full.substring(Schema.SCHEMA_URI.length() + 1)) {
			case "string": return Handler.TELNERIO + "#string";
			case "int": case "integer": return Handler.TELNERIO + "#int";
			case "long": return Handler.TELNERIO + "#long";
			case "boolean": return Handler.TELNERIO + "#boolean";
			case "date": case "dateTime": return Handler.TELNERIO + "#date";
			case "float": case "double": return Handler.TELNERIO + "#double";
			default: throw new LibrettoException("Unsupported type " + full);
		}
	}

	// ---- expressions

	private Expr path() {
		final List<Expr> steps = new ArrayList<Expr>();
		steps.add(step());
		while (is("/")) {
			pos++;
			steps.add(step());
		}
		// A single step is returned as it is, without a wrapping lambda.
		if (steps.size() == 1) {
			return steps.get(0);
		}
		// The first step runs on the statement's item and each later step runs through evalAll on
		// every result of the one before, so a class step followed by a property step gives the
		// property's values for all objects of the class.
		return item -> {
			OntCollection current = steps.get(0).eval(item);
			for (int t = 1; t < steps.size(); t++) {
				current = steps.get(t).evalAll(current);
			}
			return current;
		};
	}

	private Expr step() {
		// The loop allows several postfix parts, so "a << k >> { p := 1 }" sorts and then assigns.
		Expr e = primary();
		while (true) {
			if (is("<<")) {
				pos++;
				// The key is a full path, evaluated later with each element as its item.
				e = sorted(e, path());
				expect(">>");
			} else if (is("{")) {
				e = block(e);
			} else {
				return e;
			}
		}
	}

	private Expr primary() {
		final Token t = peek(0);
		// The token is consumed before the kind is checked; any kind not matched below ends in a
		// syntax error.
		pos++;
		if (t.kind == STRING) {
			return item -> Handler.single(t.text);
		} else if (t.kind == INT) {
			return item -> Handler.single(Integer.valueOf(t.text));
		} else if (t.kind == SYMBOL && t.text.equals(".")) {
			return item -> {
				if (item == null) {
					throw new LibrettoException("No context item for '.' at " + t.where);
				}
				return Handler.single(item);
			};
		} else if (t.kind == SYMBOL && t.text.equals("(")) {
			Expr e = path();
			expect(")");
			return e;
		} else if (t.kind == SYMBOL && (t.text.equals("?") || t.text.equals("$"))) {
			// '?' gives the next positional variable, '$name' a named one; both are read from the
			// context each time the expression runs.
			final String var = t.text.equals("?") ? "_" + params++ : name();
			return item -> ctx.getVar(var);
		} else if (t.kind == SYMBOL && t.text.equals("&")) {
			final String name = name();
			// "&ex:*" means the same as "ex:*".
			if (name.endsWith(":*")) {
				return ontologyObjects(name);
			}
			// An object that does not exist gives no result.
			return item -> worker.id(expand(name)) == null ? OntCC.newObjCol()
					: objects(new int[] {worker.resolve(expand(name), Entity.ONTOBJECT)});
		} else if (t.kind != NAME) {
			throw error(t, "expression");
		} else if (t.text.equals("*:*")) {
			// Every object of every ontology; the set keeps each id once, in first-seen order.
			return item -> {
				Set<Integer> ids = new LinkedHashSet<Integer>();
				for (int ont : worker.ontologies()) {
					for (int id : worker.objects(ont)) {
						ids.add(id);
					}
				}
				return objects(ids.stream().mapToInt(Integer::intValue).toArray());
			};
		} else if (t.text.endsWith(":*")) {
			return ontologyObjects(t.text);
		} else if (is("&")) {
			pos++;
			final String object = name();
			return item -> objects(new int[] {create(worker.resolve(expand(t.text), Entity.ONTCLASS), object)});
		} else if (is("(")) {
			pos++;
			List<Expr> args = new ArrayList<Expr>();
			while (!is(")")) {
				args.add(path());
				if (!is(",")) {
					break;
				}
				pos++;
			}
			expect(")");
			return call(t.text, args);
		}
		// Any other name is looked up only when the step runs.
		return item -> nameStep(t.text, item);
	}

	private Expr ontologyObjects(final String name) {
		return item -> {
			// Drops the ":*"; an unmapped prefix fails, while a mapped uri with no ontology behind
			// it gives no objects.
			String prefix = name.substring(0, name.length() - 2);
			String uri = handler.getMapping().get(prefix);
			if (uri == null) {
				throw new LibrettoException("Prefix " + prefix + " is not defined (" + name + ")");
			}
			return worker.id(uri) == null ? OntCC.newObjCol() : objects(worker.objects(worker.resolve(uri, Entity.ONTOLOGY)));
		};
	}

	private OntCollection nameStep(final String name, final Object item) {
		String full = expand(name);
		Integer id = worker.id(full);
		if (id == null) {
			throw new LibrettoException("Unknown name " + name + " (" + full + ")");
		}
		// A class gives its objects, a property reads values of the item, and any other entity
		// gives itself as an EntityId.
		Entity entity = worker.entity(id);
		if (entity == Entity.ONTCLASS) {
			return objects(worker.objects(id));
		} else if (entity != Entity.TPROPERTY && entity != Entity.OPROPERTY) {
			return Handler.single(new EntityId(worker, id));
		} else if (!(item instanceof ObjectId)) {
			throw new LibrettoException("Property " + name + " needs an object");
		}
		int object = ((ObjectId)item).id();
		try {
			if (entity == Entity.OPROPERTY) {
				return objects(worker.objects(object, id));
			}
			OntCollection ret = OntCC.newCol();
			Integer range = worker.range(id);
			// Values come back as text and are converted by the range: "42" under an int range
			// becomes Integer 42; boolean, date and string values stay text.
			String type = range == null ? "" : worker.name(range);
			for (String s : worker.strings(object, id)) {
				if (type.equals(Handler.TELNERIO + "#int")) {
					ret.add(Integer.valueOf(s));
				} else if (type.equals(Handler.TELNERIO + "#long")) {
					ret.add(Long.valueOf(s));
				} else if (type.equals(Handler.TELNERIO + "#double")) {
					ret.add(Double.valueOf(s));
				} else {
					ret.add(s);
				}
			}
			return ret;
		} catch (DomainException e) {
			// An object outside the property's domain has no values of it.
			return entity == Entity.OPROPERTY ? OntCC.newObjCol() : OntCC.newCol();
		}
	}

	/**
	 * A class gives its constructor; else the function, with a bare name looked up under the
	 * default prefix and then among the built-in functions.
	 */
	private Object callee(final String name) {
		// A prefixed name has one candidate; a bare name tries the default prefix first, when one
		// is mapped, and then the built-in TELNERIO#name. At each candidate a class comes before a
		// function.
		List<String> names = new ArrayList<String>();
		if (name.indexOf(':') >= 0) {
			names.add(expand(name));
		} else {
			if (handler.getMapping().get("") != null) {
				names.add(expand(name));
			}
			names.add(Handler.TELNERIO + "#" + name);
		}
		for (String full : names) {
			Integer id = worker.id(full);
			if (id != null && worker.entity(id) == Entity.ONTCLASS) {
				return id;
			}
			FunctionDef def = handler.getFunctions().find(full);
			if (def != null) {
				return def;
			}
		}
		throw new LibrettoException("Unknown function " + name);
	}

	private Expr call(final String name, final List<Expr> args) {
		return new Expr() {
			@Override
			public OntCollection eval(final Object item) {
				// The lookup runs on every evaluation, so a class declared by an earlier statement
				// already counts as a constructor.
				Object callee = callee(name);
				if (callee instanceof Integer) {
					return construct((Integer)callee, args, item);
				}
				List<OntCollection> values = new ArrayList<OntCollection>();
				// In a path step the item becomes the first argument, so "x/lower-case()"
				// lower-cases each value of x; at the top level the item is null and only the
				// written arguments count.
				if (item != null) {
					values.add(Handler.single(item));
				}
				return apply((FunctionDef)callee, values, item);
			}

			@Override
			public OntCollection evalAll(final OntCollection input) {
				Object callee = callee(name);
				// A collection-wise function receives the whole input as one argument, so
				// "a/count()" gives one count instead of a 1 for each item.
				if (callee instanceof FunctionDef && ((FunctionDef)callee).isCollectionWise()) {
					List<OntCollection> values = new ArrayList<OntCollection>();
					values.add(input);
					return apply((FunctionDef)callee, values, null);
				}
				return Expr.super.evalAll(input);
			}

			private OntCollection apply(final FunctionDef def, final List<OntCollection> values, final Object item) {
				for (Expr arg : args) {
					values.add(arg.eval(item));
				}
				// The arity comes from the function's first type and has to match the argument
				// count, the context item included.
				int arity = def.getTypes().get(0).getArity();
				if (values.size() != arity) {
					throw new LibrettoException("Function " + name + " takes " + arity + " argument(s), " + values.size() + " given");
				}
				return def.call(ctx, values);
			}
		};
	}

	/**
	 * Class(name, values...): the name '' gives a generated one; the values go to the properties
	 * in the order the class declared them with (...), else in the order of its direct properties.
	 */
	private OntCollection construct(final int cl, final List<Expr> args, final Object item) {
		if (args.isEmpty()) {
			throw new LibrettoException("The object name is missing in " + worker.name(cl) + "(...)");
		}
		// The object name is the first value of the first argument as text; an empty name asks
		// create for a generated one.
		String name = args.get(0).eval(item).get(0).toString();
		int object = create(cl, name.isEmpty() ? "_" : name);
		// Without a positional declaration the order is the class's direct t-properties followed
		// by its direct o-properties.
		List<String> props = handler.getConstructor(worker.name(cl));
		if (props == null) {
			props = new ArrayList<String>();
			for (int p : worker.tpropsDirect(cl)) {
				props.add(worker.name(p));
			}
			for (int p : worker.opropsDirect(cl)) {
				props.add(worker.name(p));
			}
		}
		if (args.size() - 1 > props.size()) {
			throw new LibrettoException("Too many values for " + worker.name(cl) + "(...)");
		}
		for (int t = 1; t < args.size(); t++) {
			// Value t goes to property t - 1 because argument 0 is the name; each assign replaces
			// the property's values.
			assign(object, worker.resolve(props.get(t - 1)), args.get(t).eval(item));
		}
		return objects(new int[] {object});
	}

	/**
	 * The object of the given name, created when it is missing, or a new object with a generated
	 * name for "_", in the class.
	 */
	private int create(final int cl, final String name) {
		BoxWriter writer = worker.write();
		Integer object;
		if (name.equals("_")) {
			String def = handler.getMapping().get("");
			// A generated name goes into the default prefix's ontology when that uri is an
			// ontology, otherwise into the class's own ontology.
			int ont = def != null && worker.entity(def) == Entity.ONTOLOGY ? worker.id(def) : worker.ontology(cl);
			object = writer.newObject(writer.newName(ont));
		} else {
			String full = expand(name);
			object = worker.id(full);
			if (object == null) {
				object = writer.newObject(full);
			}
		}
		// An object found by name may belong to other classes, and the class is added only when it
		// is not already direct.
		if (!RHelper.contains(worker.classesDirect(object), cl)) {
			writer.addObjectClass(object, cl);
		}
		return object;
	}

	/**
	 * Replaces the values of a property; null values only remove them.
	 */
	private void assign(final int object, final int prop, final OntCollection values) {
		BoxWriter writer = worker.write();
		// The old values are removed first, so assigning an empty collection clears the property.
		writer.removeValues(object, prop);
		if (values == null) {
			return;
		}
		// An object property needs ObjectId values; any other property stores the value's text, so
		// Integer 5 is stored as "5".
		boolean objects = worker.entity(prop) == Entity.OPROPERTY;
		for (Object v : values) {
			if (objects) {
				if (!(v instanceof ObjectId)) {
					throw new LibrettoException("An object expected for " + worker.name(prop) + ", but " + v + " found");
				}
				writer.addObject(object, prop, ((ObjectId)v).id());
			} else {
				writer.addString(object, prop, v.toString());
			}
		}
	}

	/**
	 * { p := expr, q -- }: the expressions run in the step's context, the targets are its results.
	 */
	private Expr block(final Expr target) {
		expect("{");
		final List<String> props = new ArrayList<String>();
		final List<Expr> values = new ArrayList<Expr>();
		while (!is("}")) {
			props.add(name());
			// "--" records a null value expression, which assign reads as removal.
			if (is("--")) {
				pos++;
				values.add(null);
			} else {
				expect(":=");
				values.add(path());
			}
			if (!is(",")) {
				break;
			}
			pos++;
		}
		expect("}");
		// The value expressions run once for each target, each time with the step's item and not
		// the target; the targets are returned so later steps can go on with them.
		return item -> {
			OntCollection targets = target.eval(item);
			for (Object o : targets) {
				if (!(o instanceof ObjectId)) {
					throw new LibrettoException("Only objects can be changed, but " + o + " found");
				}
				for (int t = 0; t < props.size(); t++) {
					OntCollection v = values.get(t) == null ? null : values.get(t).eval(item);
					assign(((ObjectId)o).id(), worker.resolve(expand(props.get(t))), v);
				}
			}
			return targets;
		};
	}

	/**
	 * evalAll sorts the combined result of all input items, not each item's results apart.
	 */
	private Expr sorted(final Expr e, final Expr key) {
		return new Expr() {
			@Override
			public OntCollection eval(final Object item) {
				return sort(e.eval(item), key);
			}

			@Override
			public OntCollection evalAll(final OntCollection input) {
				return sort(e.evalAll(input), key);
			}
		};
	}

	/**
	 * A stable sort by the first value of the key: no value first, numbers by value, anything
	 * else by its text.
	 */
	private static OntCollection sort(final OntCollection col, final Expr key) {
		final List<Object[]> pairs = new ArrayList<Object[]>();
		for (Object o : col) {
			OntCollection k = key.eval(o);
			pairs.add(new Object[] {o, k.isEmpty() ? null : k.get(0)});
		}
		Collections.sort(pairs, new Comparator<Object[]>() {
			@Override
			public int compare(final Object[] a, final Object[] b) {
				// Elements without a key value come first and keep their order among themselves,
				// because Collections.sort is stable.
				if (a[1] == null || b[1] == null) {
					return a[1] == null ? (b[1] == null ? 0 : -1) : 1;
				}
				if (a[1] instanceof Number && b[1] instanceof Number) {
					// Numbers of different classes compare by value, so Integer 2 comes before
					// Long 10.
					return Double.compare(((Number)a[1]).doubleValue(), ((Number)b[1]).doubleValue());
				}
				// A number against text compares as text, so 10 comes before "9".
				return a[1].toString().compareTo(b[1].toString());
			}
		});
		OntCollection ret = col.isObjCol() ? OntCC.newObjCol() : OntCC.newCol();
		for (Object[] pair : pairs) {
			ret.add(pair[0]);
		}
		return ret;
	}

	// ---- helpers

	/**
	 * "p:l" is the uri of p, '#' and l; a bare name takes the default prefix "".
	 */
	private String expand(final String name) {
		// If ex maps to U, then "ex:Person" becomes U#Person, and a bare "Person" uses the uri of
		// the "" prefix.
		int colon = name.indexOf(':');
		String prefix = colon < 0 ? "" : name.substring(0, colon);
		String uri = handler.getMapping().get(prefix);
		if (uri == null) {
			throw new LibrettoException(colon < 0 ? "Default ontology prefix is not defined (" + name + ")"
					: "Prefix " + prefix + " is not defined (" + name + ")");
		}
		return uri + "#" + name.substring(colon + 1);
	}

	private OntCollection objects(final int[] ids) {
		// An object collection, so evalAll and sort keep the object kind in their results.
		OntCollection ret = OntCC.newObjCol();
		ret.addObjects(worker, ids);
		return ret;
	}
}
