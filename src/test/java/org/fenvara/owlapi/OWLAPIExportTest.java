/*
 * Exports a small ontology with OWLAPI to RDF/XML and to functional syntax and checks the written
 * text. It then runs the OWLAPITest program on a zipped store placed in the working directory.
 * Files are read as UTF-8 so that the non-ASCII values match.
 */
package org.fenvara.owlapi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.Session;
import org.fenvara.model.TProperty;
import org.fenvara.owlapi.test.OWLAPITest;

/**
 * OWL export of a model ontology, read back from the written files.
 */
public class OWLAPIExportTest extends TestCase {

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	public void testExport() throws Exception {
		File dir = Files.createTempDirectory("owl").toFile();
		Session session = new FastSession();
		Connection con = session.openConnection();
		try {
			Ontology ont = con.createOntology("http://o");
			OntClass animal = ont.createOntClass("Animal");
			OntClass cat = ont.createOntClass("Cat", animal);
			cat.putAnnotation("http://fenvara.org/model#title", "Кошка");
			cat.putAnnotation("http://fenvara.org/model#comment", "мяу");
			// Data property name and object property friend, both on Animal, plus object tom of
			// Cat with a name value, produce the domain, range, class and data assertions checked
			// below.
			TProperty name = ont.createTProperty("name", animal, "http://telnerio.org/#string", 0, null);
			ont.createOProperty("friend", animal, animal, 0, null);
			OntObject tom = ont.createOntObject("tom", cat);
			tom.addTPropertyString(name, "Том");
			File rdf = new File(dir, "o.owl");
			File fss = new File(dir, "o.ofn");
			OWLAPI.createRDFOWL(ont, rdf);
			OWLAPI.createFSyntax(ont, fss);
			String f = read(fss);
			// The functional syntax uses short names with the default prefix; the title annotation
			// appears as rdfs:label and the comment as rdfs:comment.
			assertTrue(f, f.contains("SubClassOf(:Cat :Animal)"));
			assertTrue(f, f.contains("AnnotationAssertion(rdfs:label :Cat \"Кошка\")"));
			assertTrue(f, f.contains("AnnotationAssertion(rdfs:comment :Cat \"мяу\")"));
			assertTrue(f, f.contains("DataPropertyDomain(:name :Animal)"));
			assertTrue(f, f.contains("ObjectPropertyRange(:friend :Animal)"));
			assertTrue(f, f.contains("ClassAssertion(:Cat :tom)"));
			assertTrue(f, f.contains("DataPropertyAssertion(:name :tom \"Том\"^^<http://telnerio.org/#string>)"));
			String r = read(rdf);
			assertTrue(r, r.contains("<rdfs:subClassOf rdf:resource=\"http://o#Animal\"/>"));
			assertTrue(r, r.contains("Кошка"));
			assertTrue(r, r.contains("Том"));
		} finally {
			con.close();
			session.close();
		}
	}

	public void testProgram() throws Exception {
		File dir = Files.createTempDirectory("owltest").toFile();
		File persons = new File(dir, "persons.m2v1");
		// The store file is a zip with a single telnerio.xml entry that holds one ontology with
		// one class.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(persons));
		out.putNextEntry(new ZipEntry("telnerio.xml"));
		out.write("<telnerio><ontology uri=\"http://persons\"><ontclass name=\"Person\"/></ontology></telnerio>".getBytes("UTF-8"));
		out.close();
		String cwd = System.getProperty("user.dir");
		// The program reads persons.m2v1 from the working directory, so the file is copied there;
		// Files.copy fails if a file by that name already exists.
		Files.copy(persons.toPath(), new File(cwd, "persons.m2v1").toPath());
		try {
			OWLAPITest.main(new String[0]);
			// Three numbered .owl and .ofn pairs are expected, owl0 through owl2.
			for (int t = 0; t < 3; t++) {
				assertTrue(new File(cwd, "owl" + t + ".owl").exists());
				assertTrue(new File(cwd, "owl" + t + ".ofn").exists());
			}
			assertTrue(read(new File(cwd, "owl2.ofn")).contains("<http://persons#Person>"));
		} finally {
			// This cleanup runs even when an assertion fails, so a later run finds no leftover
			// copy.
			new File(cwd, "persons.m2v1").delete();
			for (int t = 0; t < 3; t++) {
				new File(cwd, "owl" + t + ".owl").delete();
				new File(cwd, "owl" + t + ".ofn").delete();
			}
		}
	}
}
