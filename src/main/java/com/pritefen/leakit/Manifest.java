/*
 * Exposes one custom permission name as a constant in a nested permission class.
 */
package com.pritefen.leakit;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.example.map.permission.MAPS_RECEIVE";
    }
}
