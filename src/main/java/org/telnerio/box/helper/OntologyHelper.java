/*
 * Holds two independent helpers. One returns a hex SHA digest of a string. The other scans an
 * ontology and gathers every other ontology it refers to through the direct classes of its
 * classes, property domains and ranges, and the classes, properties and o-property values of its
 * objects.
 */
package org.telnerio.box.helper;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.telnerio.box.BoxWorker;

public class OntologyHelper
    {
    public static String sha(String uri)
        {
        try
            {
            MessageDigest m = MessageDigest.getInstance("SHA");
            m.update(uri.getBytes("UTF-8"));
            // Signum 1 makes the digest read as a non-negative number. Hex output drops leading
            // zero digits, so a digest whose first byte is 0x0a yields a string that starts with
            // "a" and is shorter than 40 characters.
            return new BigInteger(1, m.digest()).toString(16);
            }
        catch (Exception e)
            {
            // Checked exceptions from the algorithm lookup or from the UTF-8 encoding are rethrown
            // unchecked.
            throw new RuntimeException(e);
            }
        }

    /**
     * Get all used ontologies by the specified to ontology
     *
     * @param worker BOX worker
     * @param ont ontology id
     * @return array of all used ontologies by the specified to ontology
     */
    public static int[] getUsedOntologies(BoxWorker worker, int ont )
        {
        // A set is used, so an ontology reached through many entities is reported only once.
        IntSet onts = CCreator.newIntSet( 10 );
        // Super classes
        for (int cl : worker.classes( ont ))
            for (int superCl : worker.classesDirect( cl ))
                {
                onts.add( worker.ontology( superCl ) );
                }
        // Domain & Range
        for (int tprop : worker.tprops( ont ))
            {
            Integer domain = worker.domain( tprop );
            if (domain!=null)
                onts.add( worker.ontology( domain ) );
            Integer range = worker.range( tprop );
            if (range!=null)
                onts.add( worker.ontology( range ) );
            }
        for (int oprop : worker.oprops( ont ))
            {
            Integer domain = worker.domain( oprop );
            if (domain!=null)
                onts.add( worker.ontology( domain ) );
            Integer range = worker.range( oprop );
            if (range!=null)
                onts.add( worker.ontology( range ) );
            }

        // Get directly from objects
        for (int obj : worker.objects( ont ))
            {
            for (int cl : worker.classesDirect( obj ))
                onts.add( worker.ontology( cl ));
            // t-props
            for (int tprop : worker.tprops( obj ))
                onts.add( worker.ontology( tprop ) );
            // o-props
            for (int oprop : worker.oprops( obj ))
                {
                onts.add( worker.ontology( oprop ) );
                // And values of o-props
                for (int v : worker.objects( obj, oprop ))
                    onts.add( worker.ontology( v ));
                }
            }

        // Remove this
        onts.removeValue( ont );


        // The ontology itself was removed just above, so the array holds only other ontologies. It
        // is empty when nothing outside ont is referenced.
        return onts.toArray();
        }
    }
