/*
 * Demo driver that builds a small model, imports a data file, and writes every non-built-in
 * ontology twice: once with OWLAPI.createRDFOWL and once with createFSyntax.
 */
package org.fenvara.owlapi.test;

import java.io.File;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.Ontology;
import org.fenvara.model.Session;
import org.fenvara.owlapi.OWLAPI;
import org.telnerio.box.Box;
import org.telnerio.exchange.MVX;

public class OWLAPITest {
	private static void createStructure(Connection connection) {
		Ontology ont1 = connection.createOntology("http://ont1");
		Ontology ont2 = connection.createOntology("http://ont2");
		OntClass cl1 = ont1.createOntClass("cl1");
		cl1.putAnnotation("http://fenvara.org/model#title", "заголовок");
		cl1.putAnnotation("http://fenvara.org/model#comment", "описание");
		// cl2 lives in ont2 but subclasses cl1 from ont1, and cl3 in ont1 subclasses cl2, so the
		// hierarchy crosses between ontologies. cl1 carries the title and comment that become a
		// label and a comment.
		OntClass cl2 = ont2.createOntClass("cl2", cl1);
		ont1.createOntClass("cl3", cl2);

	}
	
	public static void main(String[] args) throws Exception {
		Session ses = new FastSession();
		try {
			Connection connection = ses.openConnection();
			createStructure(connection);
			// The relative path is resolved against the working directory.
			MVX.importFile(new File("persons.m2v1"), connection.getWorker());
			int t = 0;
			for (Ontology ont : connection.getOntologies()) {
				// The built-in telnerio ontology is skipped and does not consume a counter value,
				// so the output names stay contiguous: owl0, owl1 and so on.
				if (ont.getURI().equals(Box.TELNERIO_URI)) continue;
				String baseName = "owl" + t++;
				OWLAPI.createRDFOWL(ont, new File(baseName + ".owl"));
				OWLAPI.createFSyntax(ont, new File(baseName + ".ofn"));
			}
			connection.close();
		} finally {
			// The session is closed even when an export throws.
			ses.close();
		}
	}

}
