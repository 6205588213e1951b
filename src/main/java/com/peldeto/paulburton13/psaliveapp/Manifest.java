/*
 * Holds the app's own C2D_MESSAGE permission name as a string constant.
 */
package com.peldeto.paulburton13.psaliveapp;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.peldeto.paulburton13.psaliveapp.permission.C2D_MESSAGE";
    }
}
