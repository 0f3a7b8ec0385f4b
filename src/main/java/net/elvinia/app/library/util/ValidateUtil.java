/*
 * Emptiness checks for collections and strings that accept null.
 */
package net.elvinia.app.library.util;

import java.util.Collection;

public class ValidateUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Null, empty or only white space. */
    public static boolean isBlank(String text) {
        // trim strips only characters up to U+0020, so a string of other Unicode spaces does not
        // count as blank.
        return text == null || text.trim().isEmpty();
    }
}
