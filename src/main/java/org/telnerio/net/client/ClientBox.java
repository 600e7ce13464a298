/*
 * Sends one request over HTTP PUT with Basic authentication and decodes the reply as BML. Each
 * query call opens a new connection, writes the BML body, accepts only a reply typed exactly
 * application/x-bml, and disconnects in finally. The constructor already calls query once and
 * prints the result, so creating a ClientBox makes a network call and can throw.
 */
package org.telnerio.net.client;

import com.teacode.bml.BML;
import com.teacode.bml.LoadMode;
import com.teacode.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientBox {
    private static final String ENCODING = "UTF-8";
    private String auth;
    private URL url;

    public ClientBox(URL url,String user,String password) throws IOException {
        this.url = url;
        // The header is Basic plus the Base64 of user:password in ASCII bytes, e.g. user a and
        // password b give Basic YTpi; characters outside ASCII become ? before encoding.
        auth = "Basic " + Base64.encodeBytes((user+':'+password).getBytes("ASCII"));
        System.out.println(query());
    }

    public Object query() throws IOException {

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setRequestMethod("PUT");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Authorization", auth);
            OutputStream out = con.getOutputStream();
            BML.save(1, out);
            InputStream in = con.getInputStream();
            String mimeType = con.getContentType();
            if(mimeType==null) throw new IOException("response MIME type is null");
            // The match is exact, so a type with parameters such as application/x-bml;
            // charset=UTF-8 is rejected.
            if(!mimeType.equals("application/x-bml")) throw new IOException("unsupported response MIME type ("+mimeType+')');
            return BML.load(in, LoadMode.LIST_AS_ARRAY);
        } catch(Exception e) {
            int code = con.getResponseCode();
            // With no valid HTTP status (-1) or a 200, the failure lies in the body or its type,
            // so an IOException is rethrown as it is; any other status is reported with its code
            // and message.
            if(code==-1 || code==200) {
                if(e instanceof IOException) throw (IOException)e;
                throw new RuntimeException(e);
            } else {
                throw new RuntimeException("Code: "+code+" ["+con.getResponseMessage()+"]: "+e);
            }
        } finally {
            con.disconnect();
        }
    }
}
