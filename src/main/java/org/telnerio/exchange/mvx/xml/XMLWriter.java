/*
 * Writes UTF-8 XML to a stream one tag per line: the constructor emits the XML declaration, and
 * each call writes the caller's indent, one tag and a newline. Attribute values are escaped with
 * HTMLHelper, and attributes whose value is null are left out. Nothing tracks nesting, so callers
 * must pair openTag with closeTag themselves. Output is buffered in the OutputStreamWriter until
 * flush is called.
 */
package org.telnerio.exchange.mvx.xml;

import com.teacode.web.HTMLHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class XMLWriter {
    private final Writer writer;

    /**
     * The value is written through toString, so any object can be passed; a null value drops the
     * attribute.
     */
    public static class Attr {
        final String name;
        final Object value;

        public Attr(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }


    public XMLWriter(OutputStream os) throws IOException {
        writer = new OutputStreamWriter(os, "UTF-8");
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    }

    public void flush() throws IOException {
        writer.flush();
    }

    /**
     * For example, writeTag(true, "  ", "item", new Attr("id", 5), new Attr("x", null)) writes
     * <item id="5"/> and a newline.
     */
    public void writeTag(boolean isCloseTag, String indent, String tag, Attr ... attrs) throws IOException {
        writer.write(indent);
        writer.write("<");
        writer.write(tag);
        for (Attr a : attrs) {
            if (a.value != null) {
                writer.write(" ");
                writer.write(a.name);
                writer.write("=\"");
                writer.write(HTMLHelper.escape(a.value.toString()));
                writer.write("\"");
            }
        }
        writer.write(isCloseTag ? "/>" : ">");
        writer.write("\n");
    }

    public void openTag(String indent, String tag, Attr ... attrs) throws IOException {
        this.writeTag(false, indent, tag, attrs);
    }

    public void openCloseTag(String indent, String tag, Attr ... attrs) throws IOException {
        this.writeTag(true, indent, tag, attrs);
    }

    public void closeTag(String indent, String tag) throws IOException {
            writer.write(indent);
            writer.write("</");
            writer.write(tag);
            writer.write(">\n");
    }

}
