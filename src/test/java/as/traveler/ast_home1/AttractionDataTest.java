package as.traveler.ast_home1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attraction data: download, grid, attraction page, update. */
public class AttractionDataTest extends StandInTest {

    /**
     * Grid items are maps keyed by column name; this reads the "name" of one cell.
     */
    static String nameAt(Ast_act activity, int position) {
        return (String) ((Map<?, ?>) activity.gridView.getAdapter().getItem(position)).get("name");
    }

    /**
     * The first run downloads the three attractions from StandInTest, shows the progress text
     * while loading, and fills the grid, including images.
     */
    @Test
    public void firstRunDownloadsAndFillsGridWithImages() throws Exception {
        Ast_act activity = Robolectric.buildActivity(Ast_act.class, new Intent()).create().get();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        String progress = activity.getString(R.string.act_progress);
        // Steps at most 1000 times with 5 ms sleeps, stopping once the progress text sent for
        // message 1 appears.
        for (int i = 0; i < 1000 && !progress.equals(activity.contentText.getText().toString()); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask(); // message by message, so what=1 is seen before 101
        }
        assertEquals(progress, activity.contentText.getText().toString());
        waitFor(() -> activity.gridView.getAdapter() != null);
        ListAdapter grid = activity.gridView.getAdapter();
        // Position 2 is the third written name, and its area is 區3 because writeAttractions
        // numbers areas from 1.
        assertEquals(3, grid.getCount());
        assertEquals("高美濕地", nameAt(activity, 2));
        assertEquals("區3", ((Map<?, ?>) grid.getItem(2)).get("area"));
        // Each cell's image is loaded from the served placeholder file, which happens
        // asynchronously, hence the waitFor.
        for (int i = 0; i < 3; i++) {
            ImageView image = grid.getView(i, null, activity.gridView).findViewById(R.id.act_gv_img);
            waitFor(() -> image.getDrawable() != null);
        }
    }

    /**
     * With the server stopped before launch, the download fails. The screen shows the
     * internet-check toast and the table stays empty.
     */
    @Test
    public void unreachableServerShowsToastAndStoresNothing() throws Exception {
        server.stop();
        Ast_act activity = Robolectric.buildActivity(Ast_act.class, new Intent()).setup().get();
        waitFor(() -> activity.getString(R.string.checkINTERNET).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, activity.db.getAttractionCount());
    }

    /**
     * open() fills the database first. After the server is stopped, a second activity still gets
     * all three rows from SQLite and keeps the progress bar hidden.
     */
    @Test
    public void laterRunFillsGridWithoutDownload() throws Exception {
        open(new Intent());
        server.stop();
        Ast_act activity = Robolectric.buildActivity(Ast_act.class, new Intent()).setup().get();
        assertEquals(3, activity.gridView.getAdapter().getCount());
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void tapOpensAttractionPage() throws Exception {
        Ast_act activity = open(new Intent());
        // Position 1 is the second attraction, so its uid is U2.
        activity.gridView.performItemClick(null, 1, 1);
        Intent point = shadowOf(activity).getNextStartedActivity();
        assertEquals("U2", point.getStringExtra("uid"));
        // Ast_Point titles itself with the name column of that uid's row.
        assertEquals("中央公園", Robolectric.buildActivity(Ast_Point.class, point).setup().get().getTitle().toString());
    }

    /**
     * Cancelling the update dialog keeps the old data. Confirming it replaces the data with the
     * newly served list.
     */
    @Test
    public void updateCancelKeepsDataAndForceDownloadsAgain() throws Exception {
        Ast_act activity = open(new Intent());
        // The served file now holds two attractions, while the database still holds three.
        writeAttractions("彩虹眷村", "東勢林場");
        activity.onOptionsItemSelected(AttractionsScreenTest.menu(activity).findItem(R.id.act_update));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets any queued work from the negative button run before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.db.getAttractionCount());
        assertEquals(3, activity.gridView.getAdapter().getCount());

        activity.onOptionsItemSelected(AttractionsScreenTest.menu(activity).findItem(R.id.act_update));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the re-download to finish, because the grid shrinks to two cells only after
        // message 101.
        waitFor(() -> activity.gridView.getAdapter().getCount() == 2);
        assertEquals("東勢林場", nameAt(activity, 1));
        // After the table is cleared, ids start again from 1, so id 1 maps to the new first uid.
        assertEquals("U1", activity.db.getAttractionId(1));
        assertEquals(2, activity.db.getAttractionCount());
    }
}
