/*
 * Robolectric tests of trip mode, entered through the extras sch_id and day. They check the
 * changed layout, name search with cancel, and adding tapped attractions to the backend's detail
 * table. They also check the toast on a failed request and the result code set by the settings
 * item.
 */
package as.traveler.ast_home1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import common.app.data.ServerApi;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Trip mode: name search and adding an attraction to a trip day. */
public class TripModeTest extends StandInTest {

    /**
     * Both extras are passed as strings; their presence selects trip mode.
     */
    static Intent trip(String schId, String day) {
        return new Intent().putExtra("sch_id", schId).putExtra("day", day);
    }

    static void search(Ast_act activity, String name) {
        activity.searchText.setText(name);
        activity.searchButton.performClick();
    }

    /**
     * The title joins the two extras with ":". The name box replaces the spinners, and both the
     * bottom bar and the update item are hidden.
     */
    @Test
    public void opensWithNameBoxAndNoNavigation() throws Exception {
        Ast_act activity = open(trip("7", "2"));
        assertEquals("7:2", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.searchText.getVisibility());
        assertEquals(View.GONE, activity.placeSpinner.getVisibility());
        assertEquals(View.GONE, activity.chgSpinner.getVisibility());
        assertEquals(View.GONE, activity.bottomNav.getVisibility());
        assertFalse(AttractionsScreenTest.menu(activity).findItem(R.id.act_update).isVisible());
    }

    /**
     * "公園" matches two of the three names by substring. Cancel restores the full grid, and an
     * empty search also shows everything.
     */
    @Test
    public void nameSearchShowsMatchesAndCancelShowsAll() throws Exception {
        Ast_act activity = open(trip("7", "2"));
        search(activity, "公園");
        assertEquals(2, activity.gridView.getAdapter().getCount());
        assertEquals("中央公園", AttractionDataTest.nameAt(activity, 1));
        assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
        activity.cancelButton.performClick();
        assertEquals(3, activity.gridView.getAdapter().getCount());
        assertEquals(View.GONE, activity.cancelButton.getVisibility());
        search(activity, "");
        assertEquals(3, activity.gridView.getAdapter().getCount());

        // A search on one activity does not carry over: a newly opened one still shows all three
        // attractions.
        search(activity, "高美");
        assertEquals(3, open(trip("7", "2")).gridView.getAdapter().getCount());
    }

    /**
     * The first tap creates one detail row whose att_id is the tapped uid followed by a comma. The
     * second tap, on the same trip and day, appends to that same row instead of adding a second
     * one. The trip id contains an apostrophe, so it must travel as a bound value.
     */
    @Test
    public void tapAddsAttractionToTripDayAndCloses() throws Exception {
        Ast_act activity = open(trip("Amy's trip", "2"));
        assertEquals("0 results\n", ServerApi.query("SELECT * FROM detail"));
        activity.gridView.performItemClick(null, 0, 0);
        // Not finished yet, because the activity waits for the backend's reply before closing.
        assertFalse(activity.isFinishing()); // the backend is asked off the UI thread
        waitFor(activity::isFinishing);
        assertEquals("U1,", new JSONArray(ServerApi.query("SELECT * FROM detail")).getJSONObject(0).getString("att_id"));

        activity = open(trip("Amy's trip", "2"));
        search(activity, "高美");
        // In the filtered grid, position 0 is the third attraction, uid U3.
        activity.gridView.performItemClick(null, 0, 0);
        waitFor(activity::isFinishing);
        JSONArray rows = new JSONArray(ServerApi.query("SELECT * FROM detail"));
        assertEquals(1, rows.length());
        assertEquals("Amy's trip", rows.getJSONObject(0).getString("sch_id"));
        assertEquals("2", rows.getJSONObject(0).getString("day"));
        assertEquals("U1,U3,", rows.getJSONObject(0).getString("att_id"));
    }

    @Test
    public void failedAddShowsToastAndStays() throws Exception {
        Ast_act activity = open(trip("7", "2"));
        // A base under "missing/" makes every backend request return 404, so ServerApi throws
        // IOException.
        System.setProperty(ServerApi.ADDRESS, base + "missing/");
        activity.gridView.performItemClick(null, 0, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.checkINTERNET), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Settings in trip mode overrides an earlier RESULT_OK with RESULT_CANCELED and then finishes.
     */
    @Test
    public void settingsSetsResultAndCloses() throws Exception {
        Ast_act activity = open(trip("7", "2"));
        activity.setResult(Activity.RESULT_OK);
        activity.onOptionsItemSelected(AttractionsScreenTest.menu(activity).findItem(R.id.action_settings));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
