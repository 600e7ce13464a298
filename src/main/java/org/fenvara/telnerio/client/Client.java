/*
 * Sends each query to one fixed URL as a form-encoded POST and turns the BML reply into a
 * ClientResult. The constructor fixes the Basic credentials and whether gzip is asked for. Each
 * query call opens its own connection, writes the body, checks the status, and reads the reply
 * through a byte counter. When the server says the reply is compressed, a gzip decoder sits on top
 * of the counter, so ClientResult gets the parsed map, the byte count as sent and whether gzip was
 * used.
 */
package org.fenvara.telnerio.client;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.teacode.bml.BML;
import com.teacode.bml.LoadMode;
import com.teacode.util.Base64;

/**
 * Отправляет запросы серверу.
 * Each query is one POST with Basic credentials; the reply is read as BML.
 */
public class Client {

    private final URL url;

    private final String authorization;

    private final boolean gzip;

    public Client(URL url, String login, String password, boolean gzip) {
        this.url = url;
        // Built once: the text login:password, turned into bytes by getBytes() in the platform
        // default charset, then Base64-encoded.
        this.authorization = "Basic " + Base64.encodeBytes((login + ':' + password).getBytes());
        this.gzip = gzip;
    }

    /**
     * A status other than 200 throws ResponseException; an error of the query itself comes in
     * the result.
     */
    @SuppressWarnings("unchecked")
    public ClientResult query(String query) throws IOException {
        // A fresh connection for each query, always disconnected in the finally block.
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Authorization", authorization);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (gzip) {
                con.setRequestProperty("Accept-Encoding", "gzip");
            }
            OutputStream out = con.getOutputStream();
            // The body must be written and closed before getResponseCode, which sends the request
            // and waits for the status.
            out.write(("query=" + URLEncoder.encode(query, "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ResponseException(con.getResponseCode(), con.getResponseMessage());
            }
            // A one-element array so the anonymous stream below can add to it. It counts bytes
            // before any gzip decoding, which is the figure getReadBytes reports.
            final long[] count = {0};
            InputStream in = new FilterInputStream(con.getInputStream()) {
                @Override
                public int read() throws IOException {
                    int b = super.read();
                    // End of stream (-1) adds nothing to the count.
                    count[0] += b < 0 ? 0 : 1;
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    count[0] += Math.max(n, 0);
                    return n;
                }
            };
            // Decided by the reply's Content-Encoding, not by the gzip flag, since a server may
            // answer in plain bytes even when gzip was asked for.
            boolean gzipped = "gzip".equals(con.getContentEncoding());
            if (gzipped) {
                in = new GZIPInputStream(in);
            }
            // LIST_AS_ARRAY matters, because ClientResult casts the result and each of its rows to
            // Object[].
            Map<String, Object> reply = (Map<String, Object>) BML.load(in, LoadMode.LIST_AS_ARRAY);
            in.close();
            return new ClientResult(reply, count[0], gzipped);
        } finally {
            con.disconnect();
        }
    }
}
