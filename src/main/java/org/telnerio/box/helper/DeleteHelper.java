/*
 * Removes all user data through one writer, skipping system ontologies and those for which
 * isRequired returns non-null. Work runs in fixed stages over every remaining ontology: property
 * values, then objects, then plain and object properties, then classes, then each ontology's types
 * followed by the ontology itself.
 */
package org.telnerio.box.helper;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;

public class DeleteHelper {

  private static boolean isSkipped(BoxWorker worker, int ont) {
    // An ontology is skipped when NameHelper marks its name as a system ontology or isRequired
    // returns any non-null value.
    return NameHelper.isSystemOntology(worker.name(ont))
        || worker.isRequired(ont) != null;
  }

  public static void deleteAllData(BoxWorker worker) {
    BoxWriter writer = worker.write();

    // Values
    for (int ont : worker.ontologies()) {
      if (isSkipped(worker, ont)) {
        continue;
      }
      // Values of every object in every ontology are removed before any object is deleted.
      for (int obj : worker.objects(ont)) {
        writer.removeValues(obj);
      }
    }

    // Objects
    for (int ont : worker.ontologies()) {
      if (isSkipped(worker, ont)) {
        continue;
      }
      for (int obj : worker.objects(ont)) {
        writer.delete(obj);
      }
    }

    // Props
    for (int ont : worker.ontologies()) {
      if (isSkipped(worker, ont)) {
        continue;
      }
      for (int tprop : worker.tprops(ont)) {
        writer.delete(tprop);
      }
      for (int oprop : worker.oprops(ont)) {
        writer.delete(oprop);
      }
    }

    // Classes
    {
      boolean deleted;
      // Passes repeat while at least one class was deleted; a failed delete is ignored, so a class
      // that fails in one pass is retried in the next, and classes that never succeed remain once
      // a pass deletes nothing.
      do {
        deleted = false;
        for (int ont : worker.ontologies()) {
          if (isSkipped(worker, ont)) {
            continue;
          }
          for (int cl : worker.classes(ont)) {
            try {
              writer.delete(cl);
              // Set only after a delete returns normally, so a pass where every delete fails ends
              // the loop.
              deleted = true;
            }
            catch (Exception e) {
            }
          }
        }
      }
      while (deleted);
    }

    // Types and onts
    for (int ont : worker.ontologies()) {
      if (isSkipped(worker, ont)) {
        continue;
      }
      for (int type : worker.types(ont)) {
        writer.delete(type);
      }
      // The ontology is deleted only after all its types.
      writer.delete(ont);
    }

  }

}
