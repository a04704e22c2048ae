package as.traveler.ast_home1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import common.app.data.DownloadThread;
import common.app.data.ServerApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Starts the stand-in server on a free port with attraction data that the test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    StandInServer server;
    Path files;
    String base;

    @Before
    public void startStandIn() throws Exception {
        // A new folder each test, so rewritten data never carries over to the next test.
        files = Files.createTempDirectory("standin");
        Files.copy(Paths.get("stubs/data/placeholder.png"), files.resolve("placeholder.png"));
        // Port 0 lets the system choose a free port, which port() then reports.
        server = new StandInServer(0, files);
        base = "http://localhost:" + server.port() + "/";
        // Both clients read these properties at call time, so later changes, as in TripModeTest,
        // take effect immediately.
        System.setProperty(DownloadThread.ADDRESS, base + "attractions.json");
        System.setProperty(ServerApi.ADDRESS, base);
        writeAttractions("台中公園", "中央公園", "高美濕地");
        // Registers Picasso's provider so Picasso has a context under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopStandIn() throws Exception {
        server.stop();
    }

    /** The open data: attraction i has uid U<i> and area 區<i>. */
    void writeAttractions(String... names) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= names.length; i++) {
            json.append(i > 1 ? "," : "").append("{\"uid\":\"U").append(i).append("\",\"name\":\"").append(names[i - 1])
                    .append("\",\"area\":\"區").append(i).append("\",\"image\":\"").append(base).append("placeholder.png\"}");
        }
        // Overwrites the served list, so the next download sees only these names.
        Files.write(files.resolve("attractions.json"), json.append(']').toString().getBytes("UTF-8"));
    }

    /**
     * Runs at most 200 rounds of a 25 ms sleep plus 100 ms of looper time, about 5 s of real time.
     * It then fails the test if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Picasso answers through a delayed message
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts Ast_act as the app does and waits until its grid is filled. */
    static Ast_act open(Intent intent) throws InterruptedException {
        Ast_act activity = Robolectric.buildActivity(Ast_act.class, intent).setup().get();
        waitFor(() -> activity.gridView.getAdapter() != null);
        return activity;
    }
}
