/*
 * Wraps a StAX stream reader as a strict pull parser, where callers step through the elements they
 * expect in order. Any other element, any wrong end tag or the end of the document raises
 * IllegalStateException. External entities are switched off, and any entity the resolver is still
 * asked for reads as empty input. startTag moves to a named child and endTagDirect reads its text.
 * startAnyTag walks the children until the parent's end tag, and endTag skips whatever remains of
 * an element. All of them move one shared cursor, so getAttribute and getPosition report on the
 * event where the last call stopped.
 */
package org.telnerio.exchange.mvx.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XMLPullParser {

    private XMLStreamReader parser;

    public XMLPullParser(InputStream in) throws XMLStreamException {
        XMLInputFactory f = XMLInputFactory.newInstance();
        // Any entity that is still resolved gets an empty stream from the resolver below, so no
        // external content is ever read into the document.
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        f.setXMLResolver(new XMLResolver() {
            @Override
            public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace) {
                return new ByteArrayInputStream(new byte[0]);
            }
        });
        parser = f.createXMLStreamReader(in);
    }

    /**
     * Needs the reader to be before the element's start tag, and leaves it just after the matching
     * end tag.
     */
    public String parseElementContent(String tag) throws Exception {
        startTag(tag);
        return endTagDirect(tag);
    }

    /**
     * Used for error messages; Location may be null, so a placeholder is returned instead.
     */
    public String getPosition() {
        Location loc = parser.getLocation();
        if (loc == null) {
            return "<unknown location>";
        } else {
            return "Line: " + loc.getLineNumber() + ", column: " + loc.getColumnNumber();
        }
    }


    /**
     * Text, whitespace, comments and other non-element events are skipped. The first element found
     * must have this local name, and an end tag or end of document before it throws. On return the
     * reader sits on the start element, so getAttribute can read its attributes.
     */
    public void startTag(String tag) throws Exception {
        while (true) {
            switch (parser.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    if (parser.getLocalName().equals(tag)) {
                        return;
                    }
                    throw new IllegalStateException("Missing expected start tag " + tag);
                case XMLStreamConstants.END_ELEMENT:
                case XMLStreamConstants.END_DOCUMENT:
                    throw new IllegalStateException("Missing expected start tag " + tag);
            }
        }
    }

    /**
     * Works like the single-name version but accepts either name; the error message names only
     * tag1.
     */
    public void startTag(String tag1, String tag2) throws Exception {
        while (true) {
            switch (parser.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    String d = parser.getLocalName();
                    if (d.equals(tag1) || d.equals(tag2)) {
                        return;
                    }
                    throw new IllegalStateException("Missing expected start tag " + tag1);
                case XMLStreamConstants.END_ELEMENT:
                case XMLStreamConstants.END_DOCUMENT:
                    throw new IllegalStateException("Missing expected start tag " + tag1);
            }
        }
    }

    /**
     * Returns the next child's local name, or null once the parent's end tag is reached. Each
     * returned child must be fully consumed, for example with endTag, before calling again.
     * Otherwise the child's own end tag arrives here and throws, unless that child has the
     * parent's name.
     */
    public String startAnyTag(String parentTag) throws Exception {
        while (true) {
            switch (parser.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    return parser.getLocalName();
                case XMLStreamConstants.END_ELEMENT:
                    if (parser.getLocalName().equals(parentTag)) {
                        return null;
                    } else {
                        throw new IllegalStateException("Missing expected end tag " + parentTag);
                    }
                case XMLStreamConstants.END_DOCUMENT:
                    throw new IllegalStateException("Missing expected end tag " + parentTag);
            }
        }
    }


    public String startAnyTag(String parentTag1, String parentTag2) throws Exception {
        while (true) {
            switch (parser.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    return parser.getLocalName();
                case XMLStreamConstants.END_ELEMENT:
                    String d = parser.getLocalName();
                    if (d.equals(parentTag1) || d.equals(parentTag2)) {
                        return null;
                    } else {
                        throw new IllegalStateException("Missing expected end tag " + parentTag1);
                    }
                case XMLStreamConstants.END_DOCUMENT:
                    throw new IllegalStateException("Missing expected end tag " + parentTag1);
            }
        }
    }


    /**
     * Recursion skips nested content of any depth. For <a><b><c/></b></a> after startTag("a"),
     * startAnyTag("a") gives "b" and endTag("b") gets "c". endTag("c") meets </c> and returns.
     * Then startAnyTag meets </b> and </a>, each giving null.
     */
    public void endTag(String parentTag) throws Exception {
        while (true) {
            String tag = startAnyTag(parentTag);
            if (tag == null) {
                return;
            }
            endTag(tag);
        }
    }


    /**
     * Only text may come before the end tag; a nested element throws. The text events are joined,
     * then trimmed.
     */
    public String endTagDirect(String parentTag) throws Exception {
        // Stays null until the first CHARACTERS event, so <v></v> returns null rather than an
        // empty string, and <v> x </v> returns "x". Event types other than the four handled here
        // fall through and are ignored.
        String content = null;
        while (true) {
            switch (parser.next()) {
                case XMLStreamConstants.START_ELEMENT:
                case XMLStreamConstants.END_DOCUMENT:
                    throw new IllegalStateException("Missing expected end tag " + parentTag);
                case XMLStreamConstants.END_ELEMENT:
                    if (parser.getLocalName().equals(parentTag)) {
                        return content == null ? null : content.trim();
                    }
                    throw new IllegalStateException("Missing expected end tag " + parentTag);
                case XMLStreamConstants.CHARACTERS:
                    content = content == null ? parser.getText() : content + parser.getText();
                    break;
            }
        }
    }

    public String getAttribute(String name) throws Exception {
        // A null namespace URI makes StAX match the attribute by local name only. This is valid
        // only while the reader is on a START_ELEMENT.
        String v = parser.getAttributeValue(null, name);
        if (v == null) {
            throw new IllegalStateException("Missing attribute " + name);
        }
        return v;
    }

    /**
     * Same lookup, but an absent attribute gives def instead of throwing.
     */
    public String getAttribute(String name, String def) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? def : v;
    }
}
