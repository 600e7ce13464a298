/*
 * Static entry points for importing and exporting MVX archives through a BoxWorker. Imports give
 * ZipLoader either a zipped or an unpacked file plus an ImportStep3 built from the worker,
 * annotations and a progress listener. Exports give ZipSaver a callback that writes the XML
 * through MVXSaver. Overloads without a listener use LISTENER, and overloads without annotations
 * pass an empty map.
 */
package org.telnerio.exchange;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.box.helper.ProgressListener;
import org.telnerio.exchange.mvx.ImportStep3;
import org.telnerio.exchange.mvx.MVXLoader;
import org.telnerio.exchange.mvx.MVXSaver;
import org.telnerio.exchange.mvx.Ontologies;
import org.telnerio.exchange.mvx.OntologyProcessor;
import org.telnerio.exchange.mvx.ZipLoader;
import org.telnerio.exchange.mvx.ZipSaver;
import org.telnerio.exchange.mvx.xml.XMLWriter;

public class MVX {

	/**
	 * Listener that ignores every progress step. It is shared by all the short overloads.
	 */
	public static final ProgressListener LISTENER = new ProgressListener(){
		@Override
		public void nextStep(String text) {
		}
	};

	public static void importFile(File file, BoxWorker worker) throws IOException {
		// Starts with a new, empty annotations map on each call.
		ZipLoader.processZip3(file, new ImportStep3(worker, new HashMap<String, String>(), LISTENER));
	}

	public static void importFile(File file, BoxWorker worker, OntologyProcessor ontologyProcessor) throws IOException {
		ZipLoader.processZip3(file, new ImportStep3(worker, new HashMap<String, String>(), LISTENER, ontologyProcessor));
	}

	public static void importFile(File file, BoxWorker worker, Map<String, String> annotations,	ProgressListener listener) throws IOException {
		ZipLoader.processZip3(file, new ImportStep3(worker, annotations, listener));
	}

	/**
	 * Reads only the list of ontologies from the archive. The anonymous step fills ret, which is
	 * returned once processZIP finishes.
	 */
	public static Ontologies ontologies(File file) throws IOException {
		final Ontologies ret = new Ontologies();
		ZipLoader.processZIP(file, new ZipLoader.Step(){

			@Override
			public void processZIP(InputStream in) {
				MVXLoader.ontologies(in, ret);
			}

		});
		return ret;
	}

	public static void importUnpackedFile(File file, BoxWorker worker) throws IOException {
		importUnpackedFile(file, worker, new HashMap<String, String>(), LISTENER);
	}

	public static void importUnpackedFile(File file, BoxWorker worker, Map<String, String> annotations,	ProgressListener listener) throws IOException {
		ZipLoader.processUnpacked(file, new ImportStep3(worker, annotations, listener));
	}

	public static void exportFile(final File file, final BoxWorker worker) {
		// Passes an immutable empty map, so no annotations are written.
		exportFile(file, worker, Collections.<String, String>emptyMap(), LISTENER);
	}

	public static void exportFile(final File file, final BoxWorker worker, final Map<String, String> annotations, final ProgressListener listener) {
		ZipSaver.saveZip(file, new ZipSaver.XMLCreater() {
			@Override
			public void createXML(XMLWriter xw) throws Exception {
				// A progress message naming the file is reported before the backup is written.
				listener.nextStep("Создается " + file.getName());
				new MVXSaver(xw, worker).saveBackup(annotations, listener);
			}
		});
	}

	/**
	 * Collects the ontologies that the given ontology uses and skips two fixed base ontologies.
	 * Each remaining one must already be marked required, unless autoRequire is true. Otherwise
	 * the method throws before any file is written, and the collected set is passed to
	 * saveBackupOntology.
	 */
	public static void exportOntology(final BoxWorker worker, final File file, final int ontology, boolean autoRequire) {
		final IntSet required = CCreator.newIntSet(10);
		int[] used = OntologyHelper.getUsedOntologies(worker, ontology);
		for(int i:used){
			String name = worker.name(i);
			if(name.equals("http://telnerio.org/")) continue;
			if(name.equals("http://telnerio.org/map")) continue;
			// A null from isRequired means the ontology is not marked required. With autoRequire
			// false, the first such ontology aborts the export.
			if(worker.isRequired(i)==null && !autoRequire){
				throw new IllegalStateException("Ontology "+worker.name(ontology)+" is using another ontology "+worker.name(i));
			}
			// With autoRequire true, ontologies that are not marked required are added here as
			// well.
			required.add(i);
		}
		ZipSaver.saveZip(file, new ZipSaver.XMLCreater() {
			@Override
			public void createXML(XMLWriter xw) throws Exception {
				new MVXSaver(xw, worker).saveBackupOntology(ontology, required);
			}
		});
	}

}
