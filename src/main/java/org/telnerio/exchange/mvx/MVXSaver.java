/*
 * Serializes the ontologies held by a BoxWorker into nested XML elements through an XMLWriter,
 * adding two spaces of indent per nesting level. saveBackup and saveBackupOntology are the entry
 * points. Each wraps its output in a telnerio root element, writes require elements for dependency
 * URIs, and then calls saveOntology. saveOntology writes annotations, types, classes, text
 * properties, object properties and objects, in that order. Every attribute comes from a worker
 * lookup by integer id, and a string value that fails isCorrectString moves from the value
 * attribute to a base64 attribute, leaving the other one null.
 */
package org.telnerio.exchange.mvx;

import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.helper.ProgressListener;
import org.telnerio.exchange.mvx.xml.XMLWriter;
import org.telnerio.exchange.mvx.xml.XMLWriter.Attr;

public class MVXSaver {
	private final XMLWriter writer;
	private final BoxWorker worker;
	
	public MVXSaver(XMLWriter writer, BoxWorker worker) {
		this.writer = writer;
		this.worker = worker;
	}

	// Strings with control characters or chars from 0xD800 up are written base64-encoded
	private static boolean isCorrectString(String value) {
		int size = value.length();
		for (int i = 0; i < size; i++) {
			char ch = value.charAt(i);
			if (ch < 32 && 
				ch != '\r' && ch != '\n' && ch != '\t') return false;
			// This test covers surrogate halves and also everything above them, such as the
			// private-use range, so a string holding U+E000 is base64-encoded too.
			if (ch >= 0xD800) return false;
		}
		return true;
	}

	/**
	 * Produces UTF-8 bytes for base64 encoding; the checked exception is rewrapped unchecked
	 * because every Java platform must support UTF-8.
	 */
	private static byte[] unicode(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Exactly one of tvalue and b64 ends up non-null, so each annotation carries its text either
	 * plain or encoded.
	 */
	private void saveAnnotation(String name, String value, String indent) throws IOException {
		String tvalue = null;
		String b64 = null;
		if (isCorrectString(value)) {
			tvalue = value;
		} else {
			b64 = Base64.encodeBytes(unicode(value));
		}
		writer.openCloseTag(indent, N.ANNOTATION_TAG, 
				new Attr("name", name),
				new Attr("value", tvalue),
				new Attr("base64", b64));
	}
	
	private void saveAnnotations(int id, String indent) throws Exception {
		for (String name : worker.annames(id)) {
			String value = worker.anno(id, name);
			saveAnnotation(name, value, indent);
		}
	}
	
	private void saveAnnotations(Map<String, String> annotations, String indent) throws Exception {
		for (Entry<String, String> entry : annotations.entrySet()) {
			saveAnnotation(entry.getKey(), entry.getValue(), indent);
		}
	}
	
	private void saveOntology(int ont, String indent) throws Exception {
		// The ontology is identified by its full name, while its members use worker.local;
		// references to other entities, such as superclasses, domains and values, use full names.
		writer.openTag(indent, N.ONTOLOGY_TAG, new Attr("uri", worker.name(ont)));
		String newIndent = indent+"  ";
		saveAnnotations(ont, newIndent);
		for (int type : worker.types(ont)) {
			saveType(type, newIndent);
		}
		for (int cl : worker.classes(ont)) {
			saveOntClass(cl, newIndent);
		}
		for (int tprop : worker.tprops(ont)) {
			saveTProperty(tprop, newIndent);
		}
		for (int oprop : worker.oprops(ont)) {
			saveOProperty(oprop, newIndent);
		}
		for (int obj : worker.objects(ont)) {
			saveOntObject(obj, newIndent);
		}
		writer.closeTag(indent, N.ONTOLOGY_TAG);
	}
	
	private void saveType(int type, String indent) throws Exception {
		writer.openTag(indent, N.TYPE_TAG,
				new Attr("name", worker.local(type)));
		saveAnnotations(type, indent+"  ");
		writer.closeTag(indent, N.TYPE_TAG);
	}
	
	private void saveOntClass(int cl, String indent) throws Exception {
		writer.openTag(indent, N.CLASS_TAG,
				new Attr("name", worker.local(cl)));
		String newIndent = indent+"  ";
		saveAnnotations(cl, newIndent);
		// Only direct superclasses are written, as one empty superClass element each.
		for (int superClass : worker.classesDirect(cl)) {
			writer.openCloseTag(newIndent, N.SUPER_CLASS_TAG, 
					new Attr("name", worker.name(superClass)));
		}
		writer.closeTag(indent, N.CLASS_TAG);
	}

	/**
	 * Takes a boxed id so that a null domain or range becomes a null attribute instead of reaching
	 * worker.name.
	 */
	private String name(Integer id) {
		if (id == null) return null;
		return worker.name(id);
	}
	
	private void saveTProperty(int tprop, String indent) throws Exception {
		writer.openTag(indent, N.TPROPERTY_TAG, 
				new Attr("name", worker.local(tprop)),
				new Attr("domainClass", name(worker.domain(tprop))),
				new Attr("rangeType", name(worker.range(tprop))));
		saveAnnotations(tprop, indent+"  ");
		writer.closeTag(indent, N.TPROPERTY_TAG);
	}

	private void saveOProperty(int oprop, String indent) throws Exception {
		writer.openTag(indent, N.OPROPERTY_TAG, 
				new Attr("name", worker.local(oprop)),
				new Attr("domainClass", name(worker.domain(oprop))),
				new Attr("rangeClass", name(worker.range(oprop))));
		saveAnnotations(oprop, indent+"  ");
		writer.closeTag(indent, N.OPROPERTY_TAG);
	}
	
	private void saveOntObject(int obj, String indent) throws Exception {
		writer.openTag(indent, N.OBJECT_TAG,
				new Attr("name", worker.local(obj)));
		String newIndent = indent+"  ";
		for (int cl : worker.classesDirect(obj)) {
			writer.openCloseTag(newIndent, N.OBJECT_CLASS_TAG,
					new Attr("name", worker.name(cl)));
		}
		for (int oprop : worker.oprops(obj)) {
			// Built once per property and reused on every value element of that property.
			Attr nameAttr = new Attr("oproperty", worker.name(oprop));
			for (int v : worker.objects(obj, oprop)) {
				writer.openCloseTag(newIndent, N.OVALUE_TAG,
						nameAttr, new Attr("value", worker.name(v)));
			}
		}
		for (int tprop : worker.tprops(obj)) {
			Attr nameAttr = new Attr("tproperty", worker.name(tprop));
			// Uses the same plain-or-base64 split as saveAnnotation, but on a tvalue element that
			// also names its tproperty.
			for (String value : worker.strings(obj, tprop)) {
				String tvalue = null;
				String b64 = null;
				if (isCorrectString(value)) {
					tvalue = value;
				} else {
					b64 = Base64.encodeBytes(unicode(value));
				}
				writer.openCloseTag(newIndent, N.TVALUE_TAG, nameAttr, 
						new Attr("value", tvalue), new Attr("base64", b64));
			}
		}
		writer.closeTag(indent, N.OBJECT_TAG);
	}
	
	public void saveBackup(Map<String, String> project, 
			ProgressListener listener) throws Exception {
		String indent = "";
		writer.openTag(indent, N.TELNERIO_TAG);
		String newIndent = indent+"  ";
		// The annotations wrapper is written only when the project map has entries.
		if (!project.isEmpty()) {
			writer.openTag(newIndent, N.ANNOTATIONS_TAG);
			saveAnnotations(project, newIndent+"  ");
			writer.closeTag(newIndent, N.ANNOTATIONS_TAG);
		}
		List<Integer> required = new ArrayList<Integer>();
		List<Integer> ontologies = new ArrayList<Integer>();
		for (int ont : worker.ontologies()) {
			String uri = worker.name(ont);
			RequireLevel requireLevel = worker.isRequired(ont);
			// Skips the ontology whose URI equals this literal, and any ontology required only
			// indirectly; direct requirements become require elements, and the rest are saved in
			// full.
			if (uri.equals("http://telnerio.org/") ||
				RequireLevel.INDIRECT == requireLevel) continue;
			if (RequireLevel.DIRECT == requireLevel) {
				required.add(ont);
			} else {
				ontologies.add(ont);
			}
		}
		// Sorting by id makes the output order follow ids, not the worker's iteration order; ids 7
		// and 3 come out as 3, 7.
		Collections.sort(required);
		Collections.sort(ontologies);
		// Every require element precedes every ontology element.
		for (Integer ont : required) {
			String uri = worker.name(ont);
			writer.openCloseTag(newIndent, N.REQUIRE_TAG, new Attr("uri", uri));
		}
		for (Integer ont : ontologies) {
			String uri = worker.name(ont);
			// Reports one progress step per fully saved ontology; required ontologies report none.
			listener.nextStep("Сохраняется "+uri);
			saveOntology(ont, newIndent);
		}
		writer.closeTag(indent, N.TELNERIO_TAG);
	}
	
	public void saveBackupOntology(int ontology, IntSet required) throws Exception {
		String indent = "";
		writer.openTag(indent, N.TELNERIO_TAG);
		final String newIndent = indent+"  ";
		required.forEach(new IntProcessor() {
			@Override
			public boolean process(int i) {
				String uri = worker.name(i);
				try {
					writer.openCloseTag(newIndent, N.REQUIRE_TAG, new Attr("uri", uri));
				} catch (IOException e) {
					// IntProcessor.process declares no IOException, so a write failure escapes as
					// an unchecked exception; the callback returns true for every id.
					throw new RuntimeException(e);
				}
				return true;
			}
		});
		// Unlike saveBackup, this writes no project annotations, applies no filtering by require
		// level and reports no progress.
		saveOntology(ontology, newIndent);
		writer.closeTag(indent, N.TELNERIO_TAG);
	}
	
}
