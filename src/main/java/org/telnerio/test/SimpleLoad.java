/*
 * Round-trips data through an MVX file. Inside a BoxClient callback it builds an ontology with one
 * text property annotated with a maxcard of 3, and one object carrying two annotations and two
 * string values. It exports everything, deletes all data and imports the file back. It then prints
 * each reloaded object's strings and annotations and exports a second file, so the two exports can
 * be compared.
 */
package org.telnerio.test;

import java.io.File;
import java.io.IOException;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.DeleteHelper;
import org.telnerio.exchange.MVX;
import org.telnerio.storage.StorageBox;

public class SimpleLoad {

	public static void main(String[] args) throws IOException {
		Box box = new StorageBox();
		try {
			box.client( new BoxClient<Object>() {
				@Override
				public Object process( BoxWorker worker ) throws Exception {
					BoxWriter writer = worker.write();
					int ont = writer.newOntology("http://123");
					int tprop = writer.newTProperty( worker.name( ont, "tprop" ) );
					writer.annotate( tprop, "http://telnerio.org/#maxcard", "3" );
					int obj = writer.newObject( writer.newName(ont) );
					writer.annotate(obj, "http://4444#1", "\n\r\t123\u0430\u0431\u0432" );
					writer.annotate(obj, "http://4444#2", "\u0016\n\r\t123\u0430\u0431\u0432" );
					writer.addString(obj, tprop, "\n\r\t123\u0430\u0431\u0432" );
					writer.addString(obj, tprop, "\u0016\n\r\t123\u0430\u0431\u0432" );
					
					MVX.exportFile(new File("d:\\123.mvx"), worker);
					DeleteHelper.deleteAllData( worker );
					MVX.importFile(new File("d:\\123.mvx"), worker);
					// The ontology and property are looked up again by URI, because the ids held
					// in ont and tprop may not survive deleteAllData and the reimport.
					for ( int o : worker.objects( worker.id("http://123").intValue() ) ) {
						for ( String s: worker.strings(o, worker.id("http://123#tprop").intValue() ) ) {
							System.out.println( s );
						}
						for ( String k : worker.annames( o ) ) {
							System.out.println( k + "->" + worker.anno(o, k) );
						}
					}
					MVX.exportFile(new File("d:\\124.mvx"), worker);
					return null;
				}
			} );
		} finally {
			box.close();
		}

	}

}
