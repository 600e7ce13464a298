package org.telnerio.exchange.mvx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipLoader {
	public interface Step {
		void processZIP(InputStream in);
	}
	
	/**
	 * Passes the first entry named telnerio.xml or the old ontobase path to step, then stops. If
	 * neither entry exists, step is never called. The stream is closed after step returns, so step
	 * must not keep it.
	 */
	public static void processZIP(File file, Step step) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(file));
		try {
			while (true){
				ZipEntry zipEntry = zin.getNextEntry();
				if (zipEntry == null) break;
				String name = zipEntry.getName();
				if (name.equals(N.TELNERIO_XML)) {
					step.processZIP(zin);
					break;
				}
				if (name.equals(N.ONTO_XML_OLD)) {
					step.processZIP(zin);
					break;
				}
			}
		} finally {
			zin.close();
		}		
	}
	
	public interface Step3 {
		void step1(InputStream in);
		void step2(InputStream in);
		void step3(InputStream in);
	}
	/**
	 * The archive is opened three times because a zip stream cannot be rewound. Each step gets a
	 * fresh stream positioned at the same entry.
	 */
	public static void processZip3(File file, final Step3 steps) throws IOException {
		processZIP(file, new Step() {
			@Override
			public void processZIP(InputStream in) {
				steps.step1(in);
			}
		});
		processZIP(file, new Step() {
			@Override
			public void processZIP(InputStream in) {
				steps.step2(in);
			}
		});
		processZIP(file, new Step() {
			@Override
			public void processZIP(InputStream in) {
				steps.step3(in);
			}
		});
	}
	/**
	 * Makes the same three passes over an unpacked file, each with its own stream that is closed
	 * after that step.
	 */
	public static void processUnpacked(File file, final Step3 steps) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			steps.step1(in);
		} finally {
			in.close();
		}
		in = new FileInputStream(file);
		try {
			steps.step2(in);
		} finally {
			in.close();
		}
		in = new FileInputStream(file);
		try {
			steps.step3(in);
		} finally {
			in.close();
		}
	}
}
