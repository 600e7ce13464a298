package org.fenvara.telnerio.client;

/**
 * Где показываются запросы и их результаты.
 */
public interface Screen {

    void clear();

    void connect(String query, String host);

    void done(long time, ClientResult result);

    void error(String error);
}
