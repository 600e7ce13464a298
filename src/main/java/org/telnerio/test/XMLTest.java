/*
 * Runs two separate sessions, each on a fresh StorageBox, opened with box.work and closed in
 * nested finally blocks. The first prints RequireLevel comparisons, requires an ontology and
 * prints one entity. It runs a single query whose parameter 0 is bound in turn to a string list,
 * to object ids and to object names. It then imports an MVX file, prints each ontology's used
 * ontologies with their required flags, exports one ontology and commits. The second imports an
 * XML file into a new ontology and prints it, round-trips all data through temp.mvx, and prints
 * the reloaded document.
 */
package org.telnerio.test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.telnerio.box.Box;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.helper.DeleteHelper;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.box.helper.XMLHelper;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

public class XMLTest {
	public static void main(String[] args) throws IOException {
		RequireLevel rl = null;
		// rl is still null here, so this prints false, and the same comparison after the
		// assignment prints true.
		System.out.println( rl == RequireLevel.DIRECT );
		rl = RequireLevel.DIRECT;
		System.out.println( rl == RequireLevel.DIRECT );
		String uri = "http://repo-test";
		Box box = new StorageBox();
		try {
			BoxWorker worker = box.work();
			try {
				BoxWriter writer = worker.write();
				writer.require("http://repo-test");
				System.out.println( worker.entity( "http://repo-test#Test" ) );
				
				QContext ctx = new QContext();
				Query q = ctx.createQuery("?;");
				List<String> l = new ArrayList<String>();
				l.add("a"); l.add("b");
				// The same Query and QContext are reused below, so each setStrings or setObjects
				// call replaces the value bound at index 0 before the next qStrings run.
				q.setStrings(0, l);
				for ( String s : worker.qStrings(ctx, q) ) {
					System.out.println(": "+ s);
				}
				String ONT =  "http://t";
				int ont = writer.newOntology( ONT );
				int o1 = writer.newObject( writer.newName(ont) );
				int o2 = writer.newObject( writer.newName(ont) );
				int o3 = writer.newObject( writer.newName(ont) );
				List<Integer> objs = new ArrayList<Integer>();
				objs.add( o1 ); objs.add(o2); objs.add(o3);
				q.setObjects(0, objs);
				for ( String s : worker.qStrings(ctx, q) ) {
					System.out.println(": "+ s);
				}
				
				List<String> objs2 = new ArrayList<String>();
				// Names are added in the reverse order o3, o2, o1, unlike the id list above, so
				// the printed order can be compared.
				objs2.add( worker.name(o3)); objs2.add( worker.name(o2) ); objs2.add( worker.name(o1) );
				q.setObjects(0, objs2);
				for ( String s : worker.qStrings(ctx, q) ) {
					System.out.println(": "+ s);
				}
								
				MVX.importFile(new File("d:\\t2.mvx"), worker);
				for ( int i : worker.ontologies() ) {
					System.out.println("Ontology: " + worker.name(i));
					for ( int s : OntologyHelper.getUsedOntologies(worker, i) ) {
						System.out.println(" <= " + worker.name( s ) + " (" + worker.isRequired(s) +")" );
					}
				}
				String s = "http://test1";
				MVX.exportOntology(worker, new File( "d:\\!.mvx"), worker.id(s), true);
				worker.commit();
			} finally {
				worker.close();
			}
		} finally {
			box.close();
		}
	
		box = new StorageBox();
		try {
			BoxWorker worker = box.work();
			try {
				worker.write();
				int doc = XMLHelper.importXML(worker, worker.write().newOntology("http://xml"), new File("xml\\namespace.xml") );
				XMLHelper.exportXML(worker, System.out, doc );
				File file = new File("temp.mvx");
				MVX.exportFile(file, worker );
				DeleteHelper.deleteAllData( worker );
				MVX.importFile(file, worker );
				// After deleteAllData and the reimport, the old doc id is not reused, and the
				// document is found again as the first object of the Document entity.
				XMLHelper.exportXML(worker, System.out, worker.objects(  worker.resolve( "http://xml.telnerio.org/#Document" ) )[0] );
				worker.commit();
			} catch ( Throwable e ) {
				e.printStackTrace();
			} finally {
				worker.close();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			box.close();
		}		
	}
}
