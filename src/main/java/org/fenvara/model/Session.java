package org.fenvara.model;

import org.fenvara.model.event.ListenerManager;
import org.telnerio.box.Box;

/**
 * Main end-user interface for model worker.
 *
 */
public interface Session {

    /**
     * Open model worker connection.
     *
     * @return Newly opened model worker connection
     */
    public Connection openConnection();

    /**
     * Returns a Connection, so the caller ends it with close() or closeRollback() like any other
     * connection.
     */
    public Connection openTransaction();

    public ListenerManager getListenerManager();

    public Box getBox();

    /**
     * Close model worker, closing all session resources and after all model will be unavailable
     */
    public void close();
}
