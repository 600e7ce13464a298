/*
 * Reads a whole file as UTF-8 text into memory in 10000-char chunks, then hands the text to the
 * worker's qValues with a fresh query context. The reader is closed in the finally block even when
 * reading throws.
 */
package org.telnerio.exchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;

public class LTT {

	public static void importFile(BoxWorker worker, File ltt) throws IOException {
		StringBuilder sb = new StringBuilder();
		
		final Reader reader = new InputStreamReader(new FileInputStream(ltt),"UTF-8");
		try {
			char[] buffer = new char[10000];
			while (true) {
				int read = reader.read(buffer);
				if(read==-1){
					break;
				}
				sb.append(buffer,0,read);
			}
		} finally {
			reader.close();
		}
		
		QContext ctx = new QContext();
		worker.qValues(ctx, sb.toString());
	}
	
}
