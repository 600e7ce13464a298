/*
 * Static bridge from model entities to the box-level MapHelper. Each method gets the connection's
 * worker, turns full names into box ids, delegates the work, and resolves any returned ids back
 * into model entities through the connection. Query methods return false or empty results when no
 * worker is available, while methods that create or change maps require one.
 */
package org.fenvara.model.helper;

import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntObject;
import org.fenvara.model.Property;
import org.fenvara.model.TProperty;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.helper.MapHelper;

public class MMapHelper {
    /**
     * MAP_CLASS is the full name of the map class, formed as MAP_URI plus "#Map".
     */
    public static final String MAP_URI = "http://telnerio.org/map";
    public static final String MAP_CLASS = MAP_URI + "#Map";

    /**
     * Any exception from getWorker is swallowed and handled as a missing worker. When required is
     * true, that case throws UnsupportedOperationException, so callers never receive null.
     */
    private static BoxWorker getWorker(Connection con, boolean required) {
        BoxWorker ret = null;
        try {
            ret = con.getWorker();
        } catch (Exception e) {
        }
        if (required && ret == null)
            throw new UnsupportedOperationException("Maps are not supported by this ontobase implementation.");
        return ret;
    }

    /**
     * Without a worker this does nothing, so it can be called on any connection.
     */
    public static void init(Connection con) {
        BoxWorker worker = getWorker(con, false);
        if (worker != null)
            MapHelper.initIfNeed(worker);
    }

    /**
     * MapHelper.create returns a box id. The worker turns that id into a full name, which the
     * connection then resolves to an OntObject.
     */
    public static OntObject create(Connection con) {
        BoxWorker worker = getWorker(con, true);
        return con.getOntObjectByFullName(worker.name(MapHelper.create(worker)));
    }

    public static boolean isMap(Connection con, OntObject obj) {
        BoxWorker worker = getWorker(con, false);
        // The && short-circuit means worker.id is never called when there is no worker.
        return worker != null && MapHelper.isMap(worker, worker.id(obj.getFullName()));
    }

    public static String name(Connection con, Property prop) {
        BoxWorker worker = getWorker(con, true);
        return MapHelper.name(worker, worker.id(prop.getFullName()));
    }

    public static boolean isTkey(Connection con, OntObject obj, String name) {
        BoxWorker worker = getWorker(con, false);
        return worker != null && MapHelper.isTkey(worker, worker.id(obj.getFullName()), name);
    }

    public static boolean isOkey(Connection con, OntObject obj, String name) {
        BoxWorker worker = getWorker(con, false);
        return worker != null && MapHelper.isOkey(worker, worker.id(obj.getFullName()), name);
    }

    public static String[] getTKeys(Connection con, OntObject obj) {
        BoxWorker worker = getWorker(con, false);
        // An empty array, not null, is returned when maps are unavailable, so callers can iterate
        // directly.
        if (worker == null) {
            return new String[0];
        }
        return MapHelper.getTKeys(worker, worker.id(obj.getFullName()));
    }

    public static String[] getOKeys(Connection con, OntObject obj) {
        BoxWorker worker = getWorker(con, false);
        if (worker == null) {
            return new String[0];
        }
        return MapHelper.getOKeys(worker, worker.id(obj.getFullName()));
    }

    public static TProperty tkey(Connection con, OntObject object, String name) {
        BoxWorker worker = getWorker(con, true);
        // The object's id is converted with intValue for MapHelper.tkey, and the id that comes
        // back is mapped to a full name and looked up as a TProperty.
        return con.getTPropertyByFullName(
                worker.name(
                        MapHelper.tkey(
                                worker,
                                worker.id(
                                        object.getFullName()
                                ).intValue(),
                                name
                        )
                )
        );
    }

    public static OProperty okey(Connection con, OntObject object, String name) {
        BoxWorker worker = getWorker(con, true);
        return con.getOPropertyByFullName(worker.name(MapHelper.okey(worker, worker.id(object.getFullName()).intValue(), name)));
    }

    /**
     * Needs a worker, unlike the query methods.
     */
    public static void removeKey(Connection con, OntObject obj, String key) {
        BoxWorker worker = getWorker(con, true);
        MapHelper.removeKey(worker, worker.id(obj.getFullName()), key);
    }
}
