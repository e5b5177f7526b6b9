/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.galnolio.hunters;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galnolio.hunters.permission.C2D_MESSAGE";
    }
}
