// Stand-in for androidx.navigation.Navigation (navigation-runtime; the AndroidX library can't host
// support-library fragments and its pre-AndroidX form is not served).
package androidx.navigation;

import android.view.View;

public final class Navigation {
    private Navigation() {
    }

    /** The controller of the nearest NavHostFragment holding the view. */
    public static NavController findNavController(View view) {
        Object v = view;
        while (v instanceof View) {
            if (((View) v).getTag() instanceof NavController) {
                return (NavController) ((View) v).getTag();
            }
            v = ((View) v).getParent();
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }
}
