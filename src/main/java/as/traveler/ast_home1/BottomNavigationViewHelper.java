/*
 * Turns off the shifting effect on every item of a bottom navigation bar. It takes the bar's first
 * child, the menu view, and clears the shifting flag on each of its item views.
 */
package as.traveler.ast_home1;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** 底部導覽列的輔助方法 */
public class BottomNavigationViewHelper {
    /** 關閉各項目的位移效果，使每項保持寬度與標籤 */
    public static void disableShiftMode(BottomNavigationView view) {
        // The first child must be the menu view and each of its children an item view; any other
        // layout fails the casts.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            ((BottomNavigationItemView) menuView.getChildAt(i)).setShifting(false);
        }
    }
}
