/*
 * Holds the app's C2D_MESSAGE permission name, used for push messaging, as a constant.
 */
package com.EvraLio.MathSolver;

public final class Manifest {
        public static final class permission {
            public static final String C2D_MESSAGE = "com.EvraLio.MathSolver.permission.C2D_MESSAGE";
        }
    }
