/*
 * Exercises required ontologies in a box: main opens a StorageBox, runs testRequire inside a
 * BoxClient callback and closes the box in a finally block. testRequire marks two URIs as required
 * through the writer, prints each known ontology's required flag, then reads string values of one
 * entity. generatePacks imports an MVX file and exports each of the two ontologies to its own
 * file.
 */
package org.telnerio.test;

import java.io.File;
import java.io.IOException;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

public class RequireTest {
	public static void generatePacks( BoxWorker worker ) throws IOException {
		MVX.importFile(new File("d:\\_.mvx"), worker);
		String uri = "http://test1";
		// Each export file is named by the sha of the ontology URI plus .mvx, so the two URIs give
		// two separate files.
		MVX.exportOntology(worker, new File( OntologyHelper.sha( uri )+".mvx"), worker.resolve( uri ), true);
		uri = "http://test2";
		MVX.exportOntology(worker, new File( OntologyHelper.sha( uri )+".mvx"), worker.resolve( uri ), true);
	}
	
	public static void testRequire( BoxWorker worker ) {

		worker.write().require("http://test1");
		worker.write().require("http://test2");
		for ( int i : worker.ontologies() ) {
			System.out.println( worker.name( i ) + ": " + worker.isRequired( i ) );
		}
		int o = worker.resolve("http://test2#test");
		// Title comes from a test2 property and text from a test1 property, so the output depends
		// on both required ontologies.
		for ( String s : worker.strings(o, worker.resolve("http://test2#title")) ) {
			System.out.println("title: " + s);
		}
		for ( String s : worker.strings(o, worker.resolve("http://test1#text")) ) {
			System.out.println("text: " + s);
		}		
	}
	
	public static void main(String[] args) {
		Box box = new StorageBox();
		try {
			box.client( new BoxClient<Object>() {
				public Object process(BoxWorker worker) throws Exception {
					testRequire( worker );
					return null;
				}
			}  );
		} finally {
			box.close();
		}
	}

}
