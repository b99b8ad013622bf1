/*
 * Holds the app's one custom permission name as a string constant for code references.
 */
package com.valteren.mystore;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valteren.mystore.permission.JPUSH_MESSAGE";
    }

}
