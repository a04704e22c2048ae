/*
 * Robolectric tests of the attractions screen in its default mode, with no intent extras. They
 * cover the initial widgets and menu, and the map search built from both spinners. They also cover
 * the about dialog's two site buttons, the settings item, each bottom navigation item, and the
 * back key. Every test first waits for the grid through StandInTest.open.
 */
package as.traveler.ast_home1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The attractions screen's own actions. */
public class AttractionsScreenTest extends StandInTest {

    /**
     * Builds the options menu on a RoboMenu, so tests can look up items and pass them to
     * onOptionsItemSelected without an action bar.
     */
    static RoboMenu menu(Ast_act activity) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Default mode shows both spinners and the search button, keeps the name box hidden, and shows
     * all three attractions. The bottom bar is visible, has labels, and has this screen's item
     * selected.
     */
    @Test
    public void opensWithSpinnersGridAndBottomNavigation() throws Exception {
        Ast_act activity = open(new Intent());
        // Expected adapter sizes of the two spinners.
        assertEquals(6, activity.placeSpinner.getAdapter().getCount());
        assertEquals(29, activity.chgSpinner.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.searchButton.getVisibility());
        assertEquals(View.GONE, activity.searchText.getVisibility());
        assertEquals(activity.getString(R.string.act_t003), activity.contentText.getText().toString());
        assertEquals(3, activity.gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.bottomNav.getVisibility());
        assertEquals(R.id.ast_act, activity.bottomNav.getSelectedItemId());
        assertEquals(LabelVisibilityMode.LABEL_VISIBILITY_LABELED, activity.bottomNav.getLabelVisibilityMode());
        // The options menu has three items, and update is visible in this mode.
        RoboMenu menu = menu(activity);
        assertEquals(3, menu.size());
        assertTrue(menu.findItem(R.id.act_update).isVisible());
    }

    /**
     * Search joins the two spinner choices with "+" into a geo: query and hands it to the Google
     * Maps app as a view intent.
     */
    @Test
    public void searchOpensMapOfPlaceKindInArea() throws Exception {
        Ast_act activity = open(new Intent());
        activity.placeSpinner.setSelection(2);
        activity.chgSpinner.setSelection(7);
        // Idles the main looper so the spinner selections are processed before the click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.searchButton.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=夜市+北屯區", map.getData().toString());
        assertEquals("com.google.android.apps.maps", map.getPackage());
    }

    @Test
    public void aboutDialogOpensBothSitesAndSettingsCloses() throws Exception {
        Ast_act activity = open(new Intent());
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.act_about));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.about_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the first site.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://travel.taichung.gov.tw/", shadowOf(activity).getNextStartedActivity().getDataString());
        // The dialog is opened again because the first click dismissed it; this time the neutral
        // button opens the second site.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.act_about));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://tripguide.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        // The settings item finishes the activity.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_settings));
        assertTrue(activity.isFinishing());
    }

    /**
     * Each bottom navigation item other than this screen starts its own activity and finishes the
     * current one. Selecting this screen's own item only finishes it.
     */
    @Test
    public void bottomNavigationStartsEachTabAndCloses() throws Exception {
        int[] items = {R.id.ast_col, R.id.ast_group, R.id.ast_more, R.id.ast_trip};
        Class<?>[] screens = {Ast_Col_File.class, Ast_Group.class, Ast_More.class, Ast_trip.class};
        for (int i = 0; i < items.length; i++) {
            // A fresh activity is needed each round because the previous one is already finishing.
            Ast_act activity = open(new Intent());
            activity.bottomNav.setSelectedItemId(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
        Ast_act activity = open(new Intent());
        activity.bottomNav.setSelectedItemId(R.id.ast_act);
        assertTrue(activity.isFinishing());
    }

    /**
     * Back shows a toast instead of leaving the screen.
     */
    @Test
    public void backKeyShowsToastAndStays() throws Exception {
        Ast_act activity = open(new Intent());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.onBackPressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
