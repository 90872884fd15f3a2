/*
 * Holds the name of the app's own cloud-to-device message permission.
 */
package com.alnenex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.alnenex.permission.C2D_MESSAGE";
    }
}
