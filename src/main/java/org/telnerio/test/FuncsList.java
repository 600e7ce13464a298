/*
 * Prints, through a read-only client callback, every query function in two namespaces with their
 * signatures. It then prints the context's prefix map and shows how shortName and unshortenName
 * change once a default prefix is set. printFunc writes one header line for each function and one
 * line for each signature.
 */
package org.telnerio.test;

import java.util.List;
import java.util.Map;

import org.telnerio.box.Box;
import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.FunctionInfo;
import org.telnerio.box.query.FunctionParam;
import org.telnerio.box.query.QContext;
import org.telnerio.storage.StorageBox;

public class FuncsList {

    private static void printFunc(FunctionInfo func) {
        // The header line has the form "uri # local", with a trailing "+" when the function is
        // collection-wise.
        System.out.println(func.getUri() + " # " + func.getLocal() + (func.isCollectionWise() ? "+" : ""));
        for (List<FunctionParam> params : func.getSignatures()) {
            // Each signature line starts with its parameter count, for example "/2: " for two
            // parameters, followed by "name:type:flag, " for each parameter.
            System.out.print("\t/" + params.size() + ": ");
            for (FunctionParam param : params) {
                System.out.print(param.getName() + ":" + param.getType() + ":" + param.isCollectionWise() + ", ");
            }
            System.out.println();
        }
    }

    public static void main(String[] args) {
        Box box = new StorageBox();
        try {
            // ctx is final so the anonymous BoxClient can capture it.
            final QContext ctx = new QContext();
            box.clientRO(new BoxClient<Object>() {
                @Override
                public Object process(BoxWorker worker) throws Exception {
                    for (FunctionInfo func : ctx.getFunctions(worker, "http://telnerio.org/")) {
                        printFunc(func);
                    }
                    System.out.println("===============");
                    for (FunctionInfo func : ctx.getFunctions(worker, "http://xml.telnerio.org/")) {
                        printFunc(func);
                    }

                    for (Map.Entry<String, String> entry : ctx.getPrefixes().entrySet()) {
                        System.out.println(entry.getKey() + "->" + entry.getValue());
                    }

                    String fn = "http://telnerio.org/#string";
                    // The short form is printed, then expanded back with unshortenName, which
                    // shows the round trip.
                    String sh = ctx.shortName(fn);
                    System.out.println(sh);
                    System.out.println(ctx.unshortenName(sh));

                    ctx.setDefaultPrefix("http://telnerio.org/");
                    // The same URI is shortened again after the namespace becomes the default
                    // prefix, so the two outputs can be compared.
                    System.out.println(ctx.shortName(fn));
                    return null;
                }
            });
        } finally {
            // The box is closed in finally whether or not the callback throws.
            box.close();
        }
    }

}
