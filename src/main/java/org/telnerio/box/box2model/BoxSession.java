/*
 * Serves the model's Session interface from one Box. openConnection wraps an autocommit worker and
 * openTransaction a plain worker, each in a new BoxConnection.
 */
package org.telnerio.box.box2model;

import org.fenvara.model.Connection;
import org.fenvara.model.Session;
import org.fenvara.model.event.ListenerManager;
import org.telnerio.box.Box;

public class BoxSession implements Session {

  protected final Box box;
  protected BoxListenerAdapter adapter = null;

  public BoxSession(Box box) {
    this.box = box;
  }

  @Override
  public Connection openConnection() {
    return new BoxConnection(box.workAutocommit());
  }

  @Override
  public Connection openTransaction() {
    return new BoxConnection(box.work());
  }

  @Override
  public ListenerManager getListenerManager() {
    // The adapter is built on the first request and then reused; close shuts it down before
    // closing the box.
    if (adapter == null)
      adapter = new BoxListenerAdapter(box.getListenerManager());
    return adapter;
  }

  @Override
  public void close() {
    if (adapter != null)
      adapter.close();
    box.close();
  }

  public Box getBox() {
    return this.box;
  }

}
