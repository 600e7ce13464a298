/*
 * Read-only worker that answers schema questions from a storage worker and answers object values
 * for Resource instances from the live filesystem. Class, property, range, domain, annotation and
 * naming lookups go straight to the wrapped worker. For objects that extractFile maps to a File,
 * name and fullName come from that File and list comes from listing the directory, with makeFile
 * creating child objects on the way. Reverse lookups by value, writes and direct clients throw;
 * there is no transaction, and close closes the wrapped worker.
 */
package org.telnerio.filebox;

import java.io.File;
import java.util.Arrays;

import org.telnerio.box.BoxDirectClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.base.BaseBoxWorker;
import org.telnerio.box.helper.RHelper;

public class FileWorker extends BaseBoxWorker {

    private final FileBox box;
    private final BoxWorker worker;

    public FileWorker(FileBox box, BoxWorker worker) {
        super(box);
        this.box = box;
        this.worker = worker;
    }

    /**
     * Each schema lookup below passes the id unchanged to the wrapped worker, and the ontology,
     * class and object variants reach the same call, so the wrapped worker gets no hint of which
     * kind of id it is.
     */
    @Override
    protected int[] objectsForOntology(int id) {
        return worker.objects(id);
    }

    @Override
    protected int[] objectsForClass(int id) {
        return worker.objects(id);
    }

    @Override
    protected int[] objectsDirectForClass(int id) {
        return worker.objectsDirect(id);
    }

    @Override
    protected int[] classesForClass(int id) {
        return worker.classes(id);
    }

    @Override
    protected int[] classesForObject(int id) {
        return worker.classes(id);
    }

    @Override
    protected int[] classesForOntology(int id) {
        return worker.classes(id);
    }

    @Override
    protected int[] classesDirectForClass(int id) {
        return worker.classesDirect(id);
    }

    @Override
    protected int[] classesDirectForObject(int id) {
        return worker.classesDirect(id);
    }

    @Override
    protected int[] classesDirectForOntology(int id) {
        return worker.classesDirect(id);
    }

    @Override
    protected int[] subclassesForClass(int id) {
        return worker.subclasses(id);
    }

    @Override
    protected int[] subclassesDirectForClass(int id) {
        return worker.subclassesDirect(id);
    }

    @Override
    protected int[] typesForOntology(int id) {
        return worker.types(id);
    }

    @Override
    protected int[] tpropsForClass(int id) {
        return worker.tprops(id);
    }

    @Override
    protected int[] tpropsForObject(int id) {
        return worker.tprops(id);
    }

    @Override
    protected int[] tpropsForOntology(int id) {
        return worker.tprops(id);
    }

    @Override
    protected int[] tpropsDirectForClass(int id) {
        return worker.tpropsDirect(id);
    }

    @Override
    protected int[] opropsForClass(int id) {
        return worker.oprops(id);
    }

    @Override
    protected int[] opropsForObject(int id) {
        return worker.oprops(id);
    }

    @Override
    protected int[] opropsForOntology(int id) {
        return worker.oprops(id);
    }

    @Override
    protected int[] opropsDirectForClass(int id) {
        return worker.opropsDirect(id);
    }

    @Override
    protected String[] stringsForTProperty(int id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a File only when the object is an instance of Resource. Other objects decode their
     * local name as an absolute path; an absolute path always encodes a separator, e.g. /root
     * becomes %2Froot, so it never equals the plain root that marks a root object.
     */
    protected File extractFile(int id) {
        if (RHelper.isInstanceOf(worker, id, worker.id(FileBox.RESOURCE_CLASS))) {
            String localName = worker.local(id);
            if (localName.equals("root")) {
                return box.roots.get(worker.name(id));
            } else {
                return new File(FileBox.decodePath(localName));
            }
        } else
            return null;
    }

    /**
     * The literal property names here equal FileBox's private name and fullName constants, which
     * are not visible from this class; changing one side alone breaks the match. Other properties
     * and non-Resource objects fall through to the stored strings.
     */
    @Override
    protected String[] stringsForObject(int id, int prop) {
        File f = extractFile(id);
        if (f != null) {
            if (worker.id("http://filebox.telnerio.org/#name")==prop) {
                String ret[] = new String[1];
                ret[0] = f.getName();
                // A filesystem root has an empty file name, e.g. for / or C:\, so its absolute
                // path is used as its name.
                if (ret[0].isEmpty())
                    ret[0] = f.getAbsolutePath();
                return ret;
            } else if (worker.id("http://filebox.telnerio.org/#fullName")==prop) {
                String ret[] = new String[1];
                ret[0] = f.getAbsolutePath();
                return ret;
            }
        }
        return worker.strings(id, prop);
    }


    /**
     * Unlike stringsForObject, anything other than list on a Resource yields an empty array here
     * rather than a stored value.
     */
    @Override
    protected int[] ovaluesForObject(int id, int prop) {
        File f = extractFile(id);
        if (f != null) {
            // The directory is re-read on every call, so the result follows the filesystem at that
            // moment; makeFile gives each child an object in the parent's ontology, and entries it
            // refuses are left out.
            if (worker.id(FileBox.LIST_PROP)==prop) {
                File[] list = f.listFiles();
                // not a directory or not readable
                if (list == null)
                    return EMPTY_INT;
                // ret is sized for every entry and n counts the accepted ones; with five entries
                // of which one is a dangling link, n ends at 4 and copyOf trims ret to four ids.
                int size = list.length;
                int ret[] = new int[size];
                int n = 0;
                for (int t=0;t<size;t++) {
                    try {
                        ret[n] = FileBox.makeFile(worker, list[t], worker.ontology(id));
                        n++;
                    } catch (IllegalArgumentException e) {
                        // neither a file nor a directory (a dangling link, a pipe, a deleted entry)
                    }
                }
                return Arrays.copyOf(ret, n);
            }
        }
        return EMPTY_INT;
    }

    @Override
    protected int[] ownersForOProperty(int prop, int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected int[] ownersForTProperty(int prop, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Integer rangeForTProperty(int id) {
        return worker.range(id);
    }

    @Override
    protected Integer rangeForOProperty(int id) {
        return worker.range(id);
    }

    @Override
    protected Integer domainForTProperty(int id) {
        return worker.domain(id);
    }

    @Override
    protected Integer domainForOProperty(int id) {
        return worker.domain(id);
    }

    @Override
    protected String annoForEntity(int id, String property) {
        return worker.anno(id, property);
    }

    @Override
    protected String[] annamesForEntity(int id) {
        return worker.annames(id);
    }

    /**
     * Writes are refused, so commit reports false, rollback has nothing to undo and the
     * transaction id is a constant 0.
     */
    @Override
    public BoxWriter write() {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public String name(int id) {
        return worker.name(id);
    }

    @Override
    public Integer id(String name) {
        return worker.id(name);
    }

    @Override
    public Entity entity(int id) {
        return worker.entity(id);
    }

    @Override
    public int[] ontologies() {
        return worker.ontologies();
    }

    @Override
    public <T> T clientDirect(BoxDirectClient<T> client) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getTransactionId() {
        return 0;
    }

    @Override
    public boolean commit() {
        return false;
    }

    @Override
    public void rollback() {
    }

    @Override
    public void close() {
        // Closes the storage worker that workRO opened for this FileWorker.
        worker.close();
    }
}
