/*
 * Exposes the C2D_MESSAGE permission name as a constant built from the package name.
 */
package com.lordeza.magichotels;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.lordeza.magichotels" +
                ".permission.C2D_MESSAGE";
    }
}
