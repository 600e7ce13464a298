/*
 * Event carrying the integer id of a committed transaction.
 */
package org.telnerio.box.event;

public interface CommitEvent extends BoxEvent {

  public int getTransactionId();
}
