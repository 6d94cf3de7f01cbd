/*
 * Defines the app's custom C2D_MESSAGE permission name as a constant.
 */
package np.com.focusone.eonepal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="np.com.focusone.eonepal.permission.C2D_MESSAGE";
    }
}
