/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.web;

/**
 * Escapes text for an XML attribute in double quotes; tab, newline and carriage return become
 * character references, so they survive attribute normalisation.
 */
public final class HTMLHelper {
    private HTMLHelper() {
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                case '\t': sb.append("&#9;"); break;
                case '\n': sb.append("&#10;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
