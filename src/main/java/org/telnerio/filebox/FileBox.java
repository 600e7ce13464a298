/*
 * Builds a read-only model of the local filesystem on top of an in-memory store. The constructor
 * writes a schema ontology (Resource with name and fullName, File and Dir below it, Dir holding a
 * list of Resources, Root below Dir) and then one ontology per filesystem root, each with a single
 * Root object recorded in roots. Workers are FileWorker wrappers around storage workers, and they
 * compute object values from the disk on demand. makeFile, encodePath and decodePath are shared
 * with FileWorker: an object's name carries the URL-encoded absolute path, which extractFile later
 * decodes back to a File.
 */
package org.telnerio.filebox;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxListenerManager;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.base.BaseBox;
import org.telnerio.box.helper.WHelper;
import org.telnerio.storage.StorageBox;

/**
 * Представление файловой системы в виде онтологии.
 * Набор классов и свойств:
 * <pre>
 * [Resource]
 * string name;// - short name
 * string fullName;// - absolute path of resource
 * list range:Resource;// - for dir resources
 *
 * [File] Resource;
 *
 * [Dir] Resource;
 *
 * [Root] Dir;
 * </pre>
 * Для каждого диска создаётся отдельная онтология с корневым объектом.
 */
@SuppressWarnings("InjectedReferences")
public class FileBox extends BaseBox {
    /**
     * Base name for the schema ontology; root ontologies append the encoded root name to it, and
     * classes and properties append a fragment such as #Resource.
     */
    public static final String ONT = "http://filebox.telnerio.org/";
    protected final StorageBox storage = new StorageBox();

    public static final String RESOURCE_CLASS = ONT + "#Resource";
    private static final String NAME_PROP = ONT + "#name";
    private static final String FULL_NAME_PROP = ONT + "#fullName";
    private static final String FILE_CLASS = ONT + "#File";
    private static final String DIR_CLASS = ONT + "#Dir";
    public static final String LIST_PROP = ONT + "#list";

    private static final String ROOT_CLASS = ONT + "#Root";

    //по имени корневого объекта позволяет получить корневой файл
    public Map<String,File> roots = new HashMap<String, File>();

    public FileBox() {
        storage.client(new BoxClient<Object>() {
            @Override
            public Object process(BoxWorker worker) throws Exception {
                BoxWriter writer = worker.write();
                writer.newOntology(ONT);

                {
                    WHelper.ontclass(worker, RESOURCE_CLASS).
                            tprop(NAME_PROP, 1).
                            tprop(FULL_NAME_PROP, 1);
                    WHelper.ontclass(worker, FILE_CLASS).
                            subclassof(RESOURCE_CLASS);
                    WHelper.ontclass(worker, DIR_CLASS).
                            subclassof(RESOURCE_CLASS).
                            oprop(LIST_PROP, RESOURCE_CLASS, null);
                }

                {
                    WHelper.ontclass(worker, ROOT_CLASS).
                            subclassof(DIR_CLASS);
                }

                for(File r : File.listRoots()) {
                    String d = r.getAbsolutePath();
                    System.out.println("root found: "+d);
                    // A drive root such as C:\ loses its last two characters and becomes C, then c
                    // after lowercasing, giving ONT plus c; the Unix root / becomes root; any
                    // other root keeps its whole path before encoding.
                    if(d.endsWith(":\\"))
                        d = d.substring(0,d.length()-2);
                    else if(d.equals("/")) {
                        d = "root";
                    }
                    final String ont = ONT + encodePath(d.toLowerCase());
                    System.out.println("\t" + ont);
                    writer.newOntology(ont);
                    // Root objects are named by ontology plus #root; extractFile treats the local
                    // name root as this case and looks the File up in roots by this full name.
                    final String rootName = ont + "#root";
                    WHelper.object(worker, rootName, ROOT_CLASS);
                    roots.put(rootName, r);
                }
                return null;
            }
        });
    }

    protected static int makeFile(BoxWorker worker, File file, int ont) {
        // The object name is the parent ontology name, a #, and the encoded absolute path, so one
        // path always maps to one name within that ontology.
        String name = worker.name(ont)+"#"+encodePath(file.getAbsolutePath());
        // A file listed before in this worker keeps its object.
        Integer id = worker.id(name);
        if(id != null) {
            return id;
        } else if(file.isDirectory()) {
            return WHelper.object(worker, name, DIR_CLASS).id();
        } else if(file.isFile()) {
            return WHelper.object(worker, name, FILE_CLASS).id();
        } else
            throw new IllegalArgumentException("Unknown file type "+file);
    }

    /**
     * URLEncoder escapes separators and colons, so a path fits in one name part: d:\123\ggg
     * becomes d%3A%5C123%5Cggg. Java always supports UTF-8, so the catch does not run in practice.
     */
    protected static String encodePath(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected static String decodePath(String s) {
        try {
            // URLDecoder turns the + that URLEncoder writes for a space back into a space, so
            // decodePath(encodePath(p)) returns p.
            return URLDecoder.decode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public BoxWorker work() {
        // Both kinds of worker are the same read-only FileWorker; any write through it throws.
        return workRO();
    }

    @Override
    public BoxWorker workRO() {
        return new FileWorker(this,storage.work());
    }

    @Override
    public BoxWorker workAutocommit() {
        throw new UnsupportedOperationException("Autocommit is not supported");
    }

    @Override
    public void close() {
        storage.close();
    }

    @Override
    public BoxListenerManager getListenerManager() {
        throw new UnsupportedOperationException("Listeners are not supported");
    }
}
