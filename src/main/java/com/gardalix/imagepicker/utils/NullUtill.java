/*
 * Static helper that treats a null collection the same as an empty one; the private constructor
 * blocks instances.
 */
package com.gardalix.imagepicker.utils;

import java.util.Collection;

public final class NullUtill {
    private NullUtill() {
    }

    /** null 或空集合时为 true。 */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
