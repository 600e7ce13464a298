/*
 * Checks and routes changes to a box: most public new*, set*, remove*, delete and rename calls
 * first reject names in read-only ontologies through assertNotReadOnly, then pick by entity kind
 * one of the abstract create*, *For* or rename* hooks a storage subclass supplies. require pulls
 * in an ontology and, through the box's RequireManager, each ontology it depends on, tagging them
 * with a DIRECT or INDIRECT required annotation, and that annotation is what later makes them
 * read-only. The typed add* overloads end in addString or addObject: numbers and booleans go
 * through String.valueOf, dates through DateHelper and bytes through Base64. File, reader and
 * stream variants read the whole content into memory first.
 */
package org.telnerio.box.base;

import com.teacode.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.RequireManager;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;

public abstract class BaseBoxWriter implements BoxWriter {

  private static Logger logger = Logger.getLogger(BaseBoxWriter.class.getName());

  protected BaseBoxWorker worker;

  protected BaseBoxWriter(BaseBoxWorker worker) {
    this.worker = worker;
  }

  /**
   * Set while require runs, so a nested call to require throws instead of starting a second
   * top-level load; dependencies found during loading go through subRequire instead. The finally
   * block clears it even when loading fails, so a failed require does not block every later one.
   */
  public boolean requireWorked = false;

  @Override
  public void require(String uri) {
    if (requireWorked) {
        throw new IllegalStateException("Require is working already (use subrequire)");
    }
    requireWorked = true;
    try {
        // subRequire returns true when the ontology was just loaded or was only INDIRECT before,
        // so this annotation marks it DIRECT or raises it to DIRECT; it returns false for the base
        // ontology and for one that is already DIRECT.
        if (subRequire(uri, Collections.<String>emptyList())) {
          worker.write().annotate(worker.resolve(uri, Entity.ONTOLOGY), "http://telnerio.org/#required", RequireLevel.DIRECT.name());
        }
    } finally {
      requireWorked = false;
    }
  }

  /**
   * required is the chain of URIs being loaded, outermost first, used only to detect cycles. The
   * result tells the caller whether to write a required annotation.
   */
  private boolean subRequire(String uri, List<String> required) {
    // Example: requiring A, whose file requires B, which requires A again, reaches here with chain
    // [A, B] and throws with "A -> B -> A".
    if (required.contains(uri)) {
      StringBuilder sb = new StringBuilder();
      for (String s : required) {
        sb.append(s).append(" -> ");
      }
      sb.append(uri);
      throw new IllegalStateException("Require infinite loop detected: "+sb);
    }

    Integer id = worker.id(uri);
    
    // The base ontology is never loaded or annotated; requiring it does nothing.
    if ("http://telnerio.org/".equals(uri)) {
        return false;
    } else if (worker.entity(uri)!=Entity.ONTOLOGY) {
      final List<String> r = new ArrayList<String>(required);
      r.add(uri);
        
      if (!worker.box.manager.loadRequired(worker, new RequireManager.SubRequireLoader() {
        
        @Override
        public void require(String uri) {
          if (subRequire(uri, r)) {
            worker.write().annotate(worker.resolve(uri, Entity.ONTOLOGY), "http://telnerio.org/#required", RequireLevel.INDIRECT.name());
          }
        }
        
      }, uri)) {
        // false means no manager in the chain knew this URI.
        throw new IllegalArgumentException(uri+" is unknown ontology");
      }
    } else {
      // An existing ontology that is already DIRECT needs nothing more. One with no required level
      // was made by the user, and loading over it is refused. An INDIRECT one falls through to
      // true, so a top-level require raises it to DIRECT.
      if (RequireLevel.DIRECT==worker.isRequired(id)) {
        return false;
      } else if (worker.isRequired(id)==null) {
        throw new IllegalArgumentException(uri+" cannot be required because it already exists as user created");
      }
    }
    return true;
  }

  @Override
  public void assertNotReadOnly(String uri) {
    // Names that NameHelper cannot split pass silently.
    SplittedName splittedName = NameHelper.splitName(uri);
    if (splittedName==null) {
      return;
    }
    String ont = splittedName.ontology();
    Integer id = worker.id(ont);
    // An ontology not yet in the box (id null) stays writable, so names in a brand-new ontology
    // pass. A known one is read-only when it carries any required level or is the base ontology.
    if (id!=null && (worker.isRequired(id)!=null || ont.equals("http://telnerio.org/"))) {
      throw new IllegalArgumentException(ont+" is read-only");
    }
  }

  @Override
  public void assertNotReadOnly(int id) {
    assertNotReadOnly(worker.name(id));
  }

  /**
   * Each new* method below pairs with a create* hook: the public method checks that the name is
   * writable and only then lets the subclass create the entity.
   */
  protected abstract int createOntology(String uri);

  @Override
  public int newOntology(String uri) {
    assertNotReadOnly(uri);
    return createOntology(uri);
  }

  protected abstract int createClass(String fn);

  @Override
  public int newClass(String fn) {
    assertNotReadOnly(fn);
    return createClass(fn);
  }

  protected abstract int createObject(String fn);

  @Override
  public int newObject(String fn) {
    assertNotReadOnly(fn);
    return createObject(fn);
  }

  protected abstract int createOProperty(String fn);

  @Override
  public int newOProperty(String fn) {
    assertNotReadOnly(fn);
    return createOProperty(fn);
  }

  protected abstract int createTProperty(String fn);

  @Override
  public int newTProperty(String fn) {
    assertNotReadOnly(fn);
    return createTProperty(fn);
  }

  protected abstract int createType(String fn);

  @Override
  public int newType(String fn) {
    assertNotReadOnly(fn);
    return createType(fn);
  }

  @Override
  public String newName(int ont) {
    // The name is checked rather than the ontology id, so the check goes through NameHelper the
    // same way a user-supplied name would.
    String prop, ontURI = worker.name(ont);
    assertNotReadOnly(ontURI);
    // Builds "ontURI#_<random UUID>" and retries until worker.id finds no entity with that name.
    // Nothing is created here; the caller receives a name that was free when this ran.
    do {
      prop = ontURI+"#_"+UUID.randomUUID().toString();
    } while (worker.id(prop)!=null);
    return prop;
  }

  protected abstract void domainForTProperty(int prop, Integer domain);

  protected abstract void domainForOProperty(int prop, Integer domain);

  @Override
  public void setDomain(int prop, Integer domain) {
    // The property kind is looked up before the read-only check; only TPROPERTY goes to the
    // text-property hook, and any other result goes to the object-property hook.
    Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);
    assertNotReadOnly(prop);

    if (e==Entity.TPROPERTY) {
      domainForTProperty(prop, domain);
    } else {
      domainForOProperty(prop, domain);
    }
  }

  protected abstract void rangeForTProperty(int prop, Integer range);

  protected abstract void rangeForOProperty(int prop, Integer range);

  @Override
  public void setRange(int prop, Integer range) {
    Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);
    assertNotReadOnly(prop);

    if (e==Entity.TPROPERTY) {
      rangeForTProperty(prop, range);
    } else {
      rangeForOProperty(prop, range);
    }
  }

  protected abstract void removeValueForTProperty(int object, int prop, int index);

  protected abstract void removeValueForOProperty(int object, int prop, int index);

  @Override
  public void removeValue(int object, int prop, int index) {
    // The object's kind and writability are checked before the property's kind is looked up.
    worker.extractEntity(object, Entity.ONTOBJECT);
    assertNotReadOnly(object);
    Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);

    if (e==Entity.TPROPERTY) {
      removeValueForTProperty(object, prop, index);
    } else {
      removeValueForOProperty(object, prop, index);
    }
  }

  @Override
  public void removeValues(int object, int prop) {
    // The value count is read once, and values are removed from the highest index down, so no
    // removal shifts a value still waiting to go. With 3 values the calls use indices 2, 1, 0.
    // Each call goes through removeValue and so repeats the read-only check.
    Entity e = worker.extractEntity(prop, Entity.TPROPERTY, Entity.OPROPERTY);
    if (e==Entity.TPROPERTY) {
      int tsize = worker.strings(object, prop).length;
      for (int t=0;t<tsize;t++) {
        removeValue(object, prop, tsize-t-1);
      }
    } else {
      int tsize = worker.objects(object, prop).length;
      for (int t=0;t<tsize;t++) {
        removeValue(object, prop, tsize-t-1);
      }
    }
  }

  @Override
  public void removeValues(int name) {
    // Clears every value of each object property and then each text property that the worker lists
    // for this object.
    for (int oprop : worker.oprops(name)) {
      removeValues(name, oprop);
    }
    for (int tprop : worker.tprops(name)) {
      removeValues(name, tprop);
    }
  }

  protected abstract void deleteForType(int id);

  protected abstract void deleteForClass(int id);

  protected abstract void deleteForObject(int id);

  protected abstract void deleteForOntology(int id);

  protected abstract void deleteForOProperty(int id);

  protected abstract void deleteForTProperty(int id);

  @Override
  public void delete(int id) {
    Entity e = worker.extractEntity(id);
    assertNotReadOnly(id);

    // Kinds with no delete hook fall to the default branch and throw.
    switch (e) {
    case ONTCLASS:
      deleteForClass(id);
      break;
    case ONTOBJECT:
      deleteForObject(id);
      break;
    case ONTOLOGY:
      deleteForOntology(id);
      break;
    case OPROPERTY:
      deleteForOProperty(id);
      break;
    case TPROPERTY:
      deleteForTProperty(id);
      break;
    case TYPE:
      deleteForType(id);
      break;
    default:
      throw new UnsupportedOperationException();
    }
  }

  protected abstract void renameOntology(int id, String newFn);

  protected abstract void renameNamedEntity(int id, String newFn);

  @Override
  public void rename(int id, String newFn) {
    Entity e = worker.extractEntity(id);
    String n = worker.name(id);
    // Renaming to the current name returns before the read-only checks, so it succeeds even for
    // read-only entities.
    if (n.equals(newFn)) {
      return;
    }
    // The old and the new name are both checked, so an entity can neither leave nor enter a
    // read-only ontology.
    assertNotReadOnly(id);
    assertNotReadOnly(newFn);

    if (e==Entity.ONTOLOGY) {
      renameOntology(id, newFn);
    } else {
      renameNamedEntity(id, newFn);
    }
  }

  protected abstract void annotateForEntity(int id, String name, String value);

  @Override
  public void annotate(int id, String name, String value) {
    // No read-only check is made here, which is what lets require annotate ontologies it has just
    // made read-only. Objects cannot take annotations at all.
    if (worker.extractEntity(id)==Entity.ONTOBJECT) {
      throw new IllegalArgumentException("Object cannot be annotated");
    }
    annotateForEntity(id, name, value);
  }

  @Override
  public void addObject(int object, int oprop, int value) {
    // The unindexed overloads pass index -1 to the indexed ones, which give it its meaning.
    addObject(object, oprop, -1, value);
  }

  @Override
  public void addString(int object, int tprop, String value) {
    addString(object, tprop, -1, value);
  }

  @Override
  public void addBinary(int object, int tprop, byte[] value) {
    addBinary(object, tprop, -1, value);
  }

  @Override
  public void addBinary(int object, int tprop, int index, byte[] value) {
    // Binary data is stored as Base64 text through the string path.
    addString(object, tprop, index, Base64.encodeBytes(value));
  }

  @Override
  public void addInt(int object, int tprop, int value) {
    addInt(object, tprop, -1, value);
  }

  @Override
  public void addInt(int object, int tprop, int index, int value) {
    addString(object, tprop, index, String.valueOf(value));
  }

  @Override
  public void addLong(int object, int tprop, long value) {
    addLong(object, tprop, -1, value);
  }

  @Override
  public void addLong(int object, int tprop, int index, long value) {
    addString(object, tprop, index, String.valueOf(value));
  }

  @Override
  public void addDateTime(int object, int tprop, Date value) {
    addDateTime(object, tprop, -1, value);
  }

  @Override
  public void addDateTime(int object, int tprop, int index, Date value) {
    addString(object, tprop, index, DateHelper.format(value));
  }

  @Override
  public void addBoolean(int object, int tprop, boolean value) {
    addBoolean(object, tprop, -1, value);
  }

  @Override
  public void addBoolean(int object, int tprop, int index, boolean value) {
    addString(object, tprop, index, String.valueOf(value));
  }

  @Override
  public void addString(int object, int tprop, File file, String encoding) {
    addString(object, tprop, -1, file, encoding);
  }

  @Override
  public void addString(int object, int tprop, int index, File file, String encoding) {
    try {
      // An unknown encoding name, a missing file and read errors all come out as a
      // RuntimeException. The reader is closed in the finally block even when addString throws.
      Charset charset = Charset.forName(encoding);
      Reader reader = new InputStreamReader(new FileInputStream(file), charset);
      try {
        addString(object, tprop, index, reader);
      } finally {
        reader.close();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void addString(int object, int tprop, Reader reader) {
    addString(object, tprop, -1, reader);
  }

  @Override
  public void addString(int object, int tprop, int index, Reader reader) {
    try {
      // Reads in chunks of 10000 chars until read returns -1 and keeps the whole text in memory.
      // This overload does not close the reader; the caller that opened it does.
      StringBuilder sb = new StringBuilder();
      char[] buffer = new char[10000];
      while (true) {
        int read = reader.read(buffer);
        if (read==-1) {
          break;
        }
        sb.append(buffer, 0, read);
      }
      addString(object, tprop, index, sb.toString());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void addBinary(int object, int tprop, File file) {
    addBinary(object, tprop, -1, file);
  }

  @Override
  public void addBinary(int object, int tprop, int index, File file) {
    try {
      // The stream is closed in finally; open and read errors are wrapped in a RuntimeException.
      InputStream in = new FileInputStream(file);
      try {
        addBinary(object, tprop, index, in);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void addBinary(int object, int tprop, InputStream in) {
    addBinary(object, tprop, -1, in);
  }

  @Override
  public void addBinary(int object, int tprop, int index, InputStream in) {
    try {
      // Reads the whole stream in chunks of 10000 bytes before Base64 encoding, so memory use
      // grows with the input size. The stream is left open for its caller to close.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[10000];
      while (true) {
        int read = in.read(buffer);
        if (read==-1) {
          break;
        }
        out.write(buffer, 0, read);
      }
      addBinary(object, tprop, index, out.toByteArray());
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
