/*
 * Reads a type property's tag values, which are stored together in one annotation and joined by a
 * separator character.
 */
package org.fenvara.model.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenvara.model.TProperty;

/**
 * Help class for T-Value, where values are tagged
 *
 */
class TaggedTValue {

    private static final String TAG_VALUES = "";

    private static final char TAG_SEPARATOR = '\ue2e4';

    public static List<String> getTagValues(TProperty property) {
        String v = property.getAnnotation(TAG_VALUES);
        // An unset annotation gives an immutable empty list rather than null.
        if (v == null)
            return Collections.emptyList();

        List<String> ret = new ArrayList<String>();
        // Empty pieces are skipped, so leading, trailing or doubled separators add no entries;
        // "a", two separators and "b" gives [a, b].
        for (String s : v.split(String.valueOf(TAG_SEPARATOR))) {
            if (!s.isEmpty()) {
                ret.add(s);
            }
        }

        return ret;
    }


    public static String[] split(String value) {
        return null;
    }
}
