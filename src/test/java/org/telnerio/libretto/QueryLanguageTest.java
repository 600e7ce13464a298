package org.telnerio.libretto;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.query.FunctionInfo;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.exchange.LTT;
import org.telnerio.storage.StorageBox;

/**
 * Queries on a StorageBox through the BoxWorker.q* forms, QContext and LTT.
 */
public class QueryLanguageTest extends TestCase {

	/**
	 * Ages 23, 99 and 20. The [,1] form limits name and age to one value each, which
	 * testDeclarations reads back as a maxcard annotation of "1".
	 */
	private static final String PERSONS = "ontology . \"http://p\";"
			+ "class Person { name[,1] { xsd:string }, age[,1] { xsd:int } };"
			+ "Person &_ { name := 'Вася', age := 23 };"
			+ "Person &_ { name := 'абв', age := 99 };"
			+ "Person &_ { name := 'Петя', age := 20 };";

	private StorageBox box;
	private BoxWorker worker;
	private QContext ctx;

	@Override
	protected void setUp() {
		box = new StorageBox();
		worker = box.work();
		// One context serves all of a test's queries, so the "ontology ." from PERSONS stays its
		// default prefix.
		ctx = new QContext();
		worker.q(ctx, PERSONS);
	}

	@Override
	protected void tearDown() {
		worker.close();
		box.close();
	}

	public void testQueryForms() {
		// Lower-casing first sorts а, в, п; without it, capital В and П sort before lowercase а in
		// code point order, and "абв" would come last.
		assertEquals(Arrays.asList("абв", "Вася", "Петя"), worker.qStrings(ctx, "Person<<name/fn:lower-case()>>/name"));
		// Sorted by age 20, 23, 99, so the single string is the first name, Петя.
		assertEquals("Петя", worker.qString(ctx, "Person<<age>>/name"));
		assertEquals(3, worker.qObjects(ctx, "Person").size());
		assertEquals(Integer.valueOf(3), worker.qValues(ctx, "Person/count()").integer());
		assertEquals("Петя", worker.qMap(ctx, "Person<<age>>").get("http://p#name").string());
		// One result per statement: the count and the list give 2.
		assertEquals(2, worker.q(ctx, "*:*/count(); *:*").size());
		// Each ? is numbered from 0 in order; the query creates a new Person, and qObject returns
		// its id.
		Query q = ctx.createQuery("Person &_ { name := ?, age := ? }");
		q.setString(0, "Коля");
		q.setInt(1, 30);
		int kolya = worker.qObject(ctx, q);
		assertEquals(Entity.ONTOBJECT, worker.entity(kolya));
		// The same placeholder accepts the object's name string or its int id, and both reach age
		// 30.
		Query byName = ctx.createQuery("?/age");
		byName.setObject(0, worker.name(kolya));
		assertEquals(Integer.valueOf(30), worker.qValues(ctx, byName).integer());
		byName.setObject(0, kolya);
		assertEquals(Integer.valueOf(30), worker.qValues(ctx, byName).integer());
		Query dates = ctx.createQuery("?");
		Date date = new Date(1234567890123L);
		dates.setDateTime(0, date);
		assertEquals(date, worker.qDate(ctx, dates));
		Query list = ctx.createQuery("?");
		// A list bound to one placeholder comes back in the given order, not sorted.
		list.setStrings(0, Arrays.asList("b", "a"));
		assertEquals(Arrays.asList("b", "a"), worker.qStrings(ctx, list));
		list.setObjects(0, Arrays.asList(kolya));
		assertEquals(Arrays.asList(kolya), worker.qObjects(ctx, list));
	}

	public void testContext() {
		ctx.setPrefix("p", "http://p");
		assertEquals("http://p", ctx.getPrefixes().get("p"));
		// Prefix v is known without any setPrefix call, and shortName writes a URI under a known
		// prefix as prefix:local.
		assertEquals("http://telnerio.org/", ctx.getPrefixes().get("v"));
		assertEquals("v:string", ctx.shortName("http://telnerio.org/#string"));
		assertEquals("http://p#name", ctx.unshortenName("p:name"));
		// Under a default prefix, names need no prefix at all, in both directions.
		ctx.setDefaultPrefix("http://q");
		assertEquals("x", ctx.shortName("http://q#x"));
		assertEquals("http://q#x", ctx.unshortenName("x"));
		List<FunctionInfo> functions = ctx.getFunctions(worker, "http://telnerio.org/");
		// The v ontology offers four functions, with count first; it works on the whole input
		// collection and takes a v:value.
		assertEquals(4, functions.size());
		assertEquals("count", functions.get(0).getLocal());
		assertTrue(functions.get(0).isCollectionWise());
		assertEquals("http://telnerio.org/#value", functions.get(0).getSignatures().get(0).get(0).getType());
	}

	public void testScriptFile() throws Exception {
		File file = File.createTempFile("script", ".ltt");
		Files.write(file.toPath(), "ontology . \"http://aaaa\";\nclass T(v v:int);\nT('', 123);".getBytes("UTF-8"));
		LTT.importFile(worker, file);
		// A fresh QContext has none of ctx's prefixes, so the query declares its own.
		assertEquals("123", worker.qString(new QContext(), "prefix a 'http://aaaa'; a:T/a:v"));
	}

	public void testDeclarations() {
		worker.q(ctx, "prefix s 'http://shop';");
		// The ontology is created through the writer before the declarations that use it.
		worker.write().newOntology("http://shop");
		worker.q(ctx, "class s:Item; class s:Book extends s:Item { s:title v:string; s:owner s:Item };");
		assertEquals(Entity.OPROPERTY, worker.entity("http://shop#owner"));
		assertEquals(Entity.TPROPERTY, worker.entity("http://shop#title"));
		assertEquals(worker.resolve("http://shop#Item"), worker.classesDirect(worker.resolve("http://shop#Book"))[0]);
		// Declaring Book again with the same parent keeps one direct superclass, not two.
		worker.q(ctx, "class s:Book extends s:Item;");
		assertEquals(1, worker.classesDirect(worker.resolve("http://shop#Book")).length);
		assertEquals("1", worker.anno(worker.resolve("http://p#name"), "http://telnerio.org/#maxcard"));
		worker.q(ctx, "s:Book('s:b1', 'Title');");
		assertEquals("Title", worker.qString(ctx, "&s:b1/s:title"));
		// Non-breaking spaces separate the tokens like ordinary ones, and require also binds
		// prefix x in ctx.
		worker.q(ctx, "require\u00a0x\u00a0\"http://xml.telnerio.org/\";");
		assertEquals("http://xml.telnerio.org/", ctx.getPrefixes().get("x"));
	}

	public void testPathsAndFunctions() {
		ctx.setPrefix("p", "http://p");
		assertEquals(Integer.valueOf(3), worker.qValues(ctx, "&p:*/count()").integer());
		assertEquals(Arrays.asList("Петя", "Вася", "абв"), worker.qStrings(ctx, "Person<<age>>/name"));
		assertEquals(Arrays.asList(20, 23, 99), worker.qValues(ctx, "Person/age<<.>>").integers());
		// Each person maps to the constant 'x', and distinct leaves one.
		assertEquals(1, worker.qStrings(ctx, "Person/'x'/distinct()").size());
		assertTrue(worker.qStrings(ctx, "fn:get-ontologies()<<.>>").contains("http://p"));
		assertTrue(worker.qValues(ctx, "&p:nobody").isEmpty());
		// An unknown object name gives an empty result that is still of object kind.
		assertTrue(worker.qValues(ctx, "&p:nobody").isObject());
	}

	public void testGlobalVars() {
		// With the mode on, a ?'s value stays in ctx as _0 after the query, readable through
		// getGlobalVar and as $_0. An unknown name gives null, and reading with the mode off
		// throws.
		ctx.setGlobalVarMode(true);
		Query q = ctx.createQuery("?");
		q.setString(0, "kept");
		worker.q(ctx, q);
		assertEquals("kept", ctx.getGlobalVar(worker, "_0").string());
		assertEquals("kept", worker.qString(ctx, "$_0"));
		assertNull(ctx.getGlobalVar(worker, "none"));
		ctx.setGlobalVarMode(false);
		try {
			ctx.getGlobalVar(worker, "_0");
			fail();
		} catch (IllegalStateException e) {
		}
	}

	public void testErrors() {
		QContext fresh = new QContext();
		// A fresh context has neither a default prefix nor p, so bare and prefixed names both
		// fail.
		assertError(fresh, "asdf", "Default ontology prefix is not defined");
		assertError(fresh, "p:Nobody", "Prefix p is not defined");
		assertError(ctx, "Nobody", "Unknown name Nobody");
		// "Person/" is 7 characters, so column 8 is just past the trailing slash.
		assertError(ctx, "Person/", "Syntax error at 1:8");
		assertError(ctx, "'open", "Unterminated string");
		assertError(ctx, "Person/fn:nothing()", "Unknown function fn:nothing");
		// With global variables off, an unbound ? fails as _0.
		assertError(ctx, "?", "Unknown variable _0");
		assertError(ctx, "name", "Property name needs an object");
		assertError(ctx, ".", "No context item");
		assertError(ctx, "class X { p xsd:anyURI }", "Unsupported type");
		// The path input counts as an argument, so count with one explicit argument has 2.
		assertError(ctx, "Person/count(1)", "takes 1 argument(s), 2 given");
	}

	/**
	 * fail throws an Error, not a RuntimeException, so a query that succeeds is reported with its
	 * text instead of being caught.
	 */
	private void assertError(QContext context, String query, String message) {
		try {
			worker.q(context, query);
			fail(query);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	public void testReadingDoesNotWrite() {
		BoxWorker ro = box.workRO();
		try {
			// The read-only worker was opened before this commit and still sees the three
			// committed persons.
			worker.commit();
			assertEquals(3, ro.qObjects(new QContext(), "*:*").size());
		} finally {
			ro.close();
		}
	}
}
