/*
 * Looks up an annotation on an entity, falling back to its direct classes.
 */
package org.telnerio.box.helper;

import org.telnerio.box.BoxWorker;

public class AnnoHelper {

  public String findW(BoxWorker worker, int id, String name) {
    String ret = worker.anno(id, name);
    if (ret != null) {
      return ret;
    }
    // Only direct classes are searched, in the order classesDirect returns; the first match wins,
    // and null means none had it.
    return findWOneLevel(worker, worker.classesDirect(id), name);
  }

  public String findWOneLevel(BoxWorker worker, int[] ids, String name) {
    for (int id : ids) {
      String ret = worker.anno(id, name);
      if (ret != null) {
        return ret;
      }
    }
    return null;
  }

}
