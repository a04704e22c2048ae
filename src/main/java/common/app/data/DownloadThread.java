/*
 * Background download of the attraction list into DatabaseHelper. The caller must set handler and
 * progressBar before start(), because run uses both. run signals 1 first, then reads the JSON
 * array from the configured address. It inserts each object in turn while advancing the bar, then
 * signals 101. On a network or parse error it logs, signals 201 and stores nothing.
 */
package common.app.data;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URL;

/** 下載景點開放資料存入 SQLite；以 handler 通知：1 開始，101 存好，201 下載失敗 */
public class DownloadThread extends Thread {
    /** 開放資料網址的設定，預設為本機的資料伺服器 */
    public static final String ADDRESS = "opendata.url";

    public Handler handler;
    public ProgressBar progressBar;
    private final DatabaseHelper db;

    public DownloadThread(DatabaseHelper db, Context context) {
        this.db = db;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(1);
        JSONArray attractions;
        try {
            // The system property overrides the default address; the tests point it at their local
            // server.
            attractions = new JSONArray(ServerApi.read(
                    new URL(System.getProperty(ADDRESS, "http://localhost:8080/attractions.json")).openConnection()));
        } catch (IOException | JSONException e) {
            Log.e(DatabaseHelper.TAG, "download failed", e);
            handler.sendEmptyMessage(201);
            return;
        }
        // With max equal to the item count, progress i+1 reaches max exactly at the last row; for
        // 3 items it goes 1, 2, 3.
        progressBar.setMax(attractions.length());
        for (int i = 0; i < attractions.length(); i++) {
            db.addAttraction(attractions.optJSONObject(i));
            progressBar.setProgress(i + 1);
        }
        // Sent only after every row has been inserted, so receivers can read the full table.
        handler.sendEmptyMessage(101);
    }
}
