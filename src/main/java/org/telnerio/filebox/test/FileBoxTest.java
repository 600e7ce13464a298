/*
 * Manual check of FileBox that prints its results instead of asserting them. It prints one encoded
 * sample path, then runs a read-only client that sets query prefixes, lists all ontologies and the
 * names of Root objects, and reads the name, full name and directory listing of the root object
 * under the q prefix. The box is closed in finally even when a query throws.
 */
package org.telnerio.filebox.test;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.filebox.FileBox;

public class FileBoxTest {
    public static void main(String[] args) throws UnsupportedEncodingException {
        // Shows the form encodePath gives a Windows path: the colon and backslashes become percent
        // escapes.
        System.out.println(URLEncoder.encode("d:\\123\\ggg", "utf-8"));
        Box box = new FileBox();
        try {
            box.clientRO(new BoxClient<Void>() {
                @Override
                public Void process(BoxWorker worker) throws Exception {
                    QContext ctx = new QContext();
                    
                    worker.q(ctx, "prefix f 'http://filebox.telnerio.org/';");
                    // This prefix equals the ontology name FileBox derives from a root that
                    // reduces to q, such as a Q: drive; on a system without such a root the
                    // queries below that use q find no root object.
                    worker.q(ctx, "prefix q 'http://filebox.telnerio.org/q';");
                    
                    System.out.println("Ontologies:");
                    for(String s : worker.qStrings(ctx, "fn:get-ontologies()<<.>>;")) {
                        System.out.println(s);
                    }
                    
                    System.out.println("Roots:");
                    for(String s : worker.qStrings(ctx, "f:Root<<f:name>>;")) {
                        System.out.println(s);
                    }

                    System.out.println("q: root name: " + worker.qString(ctx, "&q:root/f:name;"));
                    System.out.println("q: root full name: " + worker.qString(ctx, "&q:root/f:fullName;"));
                    for(String s : worker.qStrings(ctx, "&q:root/f:list/f:name;")) {
                        System.out.println(s);
                    }

                    System.out.println("q: objects: "+worker.qStrings(ctx, "&q:*"));

                    return null;
                }
            });
        } finally {
            box.close();
        }
    }
}
