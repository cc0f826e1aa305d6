/*
 * Null-tolerant equality: two nulls are equal, and null never equals a non-null value.
 */
package com.solnevik.push.base.utils;

public class Objects {

    public static boolean equals(Object obj, Object obj1) {
        if (obj == obj1) {
            return true;
        }

        return obj != null ? obj.equals(obj1) : obj1 == null;
    }

}
