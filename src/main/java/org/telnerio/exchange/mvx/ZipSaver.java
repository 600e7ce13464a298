package org.telnerio.exchange.mvx;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.telnerio.exchange.mvx.xml.XMLWriter;

public class ZipSaver {
	
	 public interface XMLCreater {
		 public void createXML(XMLWriter writer) throws Exception;
	 }

	 /**
	  * Writes a single entry named telnerio.xml. On any failure the partial file is deleted, or
	  * marked for deletion at exit if that fails, and the error is rethrown unchecked.
	  */
	 public static void saveZip(File file, XMLCreater creater) {
		 try {
			 ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(file));
			 try {
				 ZipEntry zentry = new ZipEntry(N.TELNERIO_XML);
				 zout.putNextEntry(zentry);
				 XMLWriter writer = new XMLWriter(zout);
				 try {
					 creater.createXML(writer);
				 } finally {
					 // The writer is flushed even when createXML throws, and before zout is
					 // closed.
					 writer.flush();
				 }
			 } finally {
				 zout.close();
			 }
		 } catch (Exception e) {
			 if (!file.delete()) {
				 file.deleteOnExit();
			 }
			 throw new RuntimeException(e);
		 }
	 }
	
}
