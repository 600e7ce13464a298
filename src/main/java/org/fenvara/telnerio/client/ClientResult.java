package org.fenvara.telnerio.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Ответ сервера на запрос.
 */
public class ClientResult {

    private final String error;

    private final List<Collection<String>> result = new ArrayList<Collection<String>>();

    private final Map<String, String> mapping;

    private final Long rawTime;

    private final long readBytes;

    private final boolean gzip;

    /**
     * Takes the reply map: error, result (rows of strings), ns and raw-time.
     */
    @SuppressWarnings("unchecked")
    ClientResult(Map<String, Object> reply, long readBytes, boolean gzip) {
        this.error = (String) reply.get("error");
        Object[] rows = (Object[]) reply.get("result");
        if (rows != null) {
            for (Object row : rows) {
                List<String> line = new ArrayList<String>();
                for (Object o : (Object[]) row) {
                    line.add((String) o);
                }
                result.add(line);
            }
        }
        Map<String, String> ns = (Map<String, String>) reply.get("ns");
        this.mapping = ns == null ? Collections.<String, String>emptyMap() : ns;
        Number time = (Number) reply.get("raw-time");
        this.rawTime = time == null ? null : time.longValue();
        this.readBytes = readBytes;
        this.gzip = gzip;
    }

    /**
     * Null when the query ran.
     */
    public String getError() {
        return error;
    }

    /**
     * One row per statement of the query.
     */
    public List<Collection<String>> getResult() {
        return result;
    }

    /**
     * Prefix to ontology URI.
     */
    public Map<String, String> getMapping() {
        return mapping;
    }

    /**
     * Milliseconds the server spent on the query; null when it sent none.
     */
    public Long getRawTime() {
        return rawTime;
    }

    /**
     * Bytes of the reply as they came over the wire.
     */
    public long getReadBytes() {
        return readBytes;
    }

    public boolean isGZip() {
        return gzip;
    }
}
