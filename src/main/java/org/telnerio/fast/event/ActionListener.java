/*
 * Interface with a single callback that receives a list of WriteAction objects.
 */
package org.telnerio.fast.event;

import java.util.List;

import org.telnerio.fast.action.WriteAction;

public interface ActionListener {

    void actionsExecuted(List<WriteAction> actions);

}
