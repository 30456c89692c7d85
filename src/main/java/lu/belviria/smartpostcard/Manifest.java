/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package lu.belviria.smartpostcard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "lu.belviria.smartpostcard.permission.C2D_MESSAGE";
    }
}
