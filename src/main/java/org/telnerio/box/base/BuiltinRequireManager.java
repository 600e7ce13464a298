/*
 * Knows only the built-in XML ontology URI and builds it in the worker through XMLHelper instead
 * of loading a file; returns false for every other URI.
 */
package org.telnerio.box.base;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.RequireManager;
import org.telnerio.box.helper.XMLHelper;

public class BuiltinRequireManager implements RequireManager {

  @Override
  public boolean loadRequired(BoxWorker worker, SubRequireLoader loader, String uri) {
    if ("http://xml.telnerio.org/".equals(uri)) {
      XMLHelper.create(worker);
      return true;
    } else {
      return false;
    }
  }
}
