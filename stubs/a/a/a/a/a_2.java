// Stand-in for an obfuscated library name: the bottom navigation helper, handing on to material.
package a.a.a.a;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class a_2 {
    /** Turns off the items' shifting, so each keeps its width and label. */
    public static void p0(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            ((BottomNavigationItemView) menuView.getChildAt(i)).setShifting(false);
        }
    }
}
