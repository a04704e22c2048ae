/*
 * Local SQLite store for the downloaded attraction open data. DownloadThread inserts one row per
 * JSON object through addAttraction. Screens read the rows back as "##"-joined strings: id first,
 * then the columns in FIELDS order. A count and a single-uid lookup are also provided. Clearing
 * the table lets a new download start again from id 1.
 */
package common.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;

/** 景點資料表 attraction：id 為下載順序，其後為開放資料的各欄位 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Also used as the log tag when DownloadThread fails.
     */
    public static final String TAG = "DatabaseHelper";
    /**
     * The order of these fields is the column order after id in every row string. Index-based
     * readers such as Ast_Point depend on it, so reordering shifts their indexes.
     */
    private static final String[] FIELDS =
            {"name", "uid", "description", "address", "area", "tel", "opentime", "px", "py", "image"};

    public DatabaseHelper(Context context) {
        // Version 1; raising it runs onUpgrade, which discards every downloaded row.
        super(context, "attraction.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // String.join puts " TEXT, " between names and the last " TEXT" closes the list. This
        // gives "id INTEGER PRIMARY KEY, name TEXT, uid TEXT, …, image TEXT".
        db.execSQL("CREATE TABLE attraction (id INTEGER PRIMARY KEY, " + String.join(" TEXT, ", FIELDS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS attraction");
        onCreate(db);
    }

    /** 存入一筆開放資料的景點 */
    public void addAttraction(JSONObject attraction) {
        ContentValues values = new ContentValues();
        // optString gives an empty string for a missing key, so every column receives a string. id
        // is left out, so SQLite assigns the next rowid.
        for (String field : FIELDS) values.put(field, attraction.optString(field));
        getWritableDatabase().insert("attraction", null, values);
    }

    /** 刪除全部景點，其後的 id 再由 1 起算 */
    public void clearAttractions() {
        getWritableDatabase().delete("attraction", null, null);
    }

    public int getAttractionCount() {
        // Counts rows; the result is 0 on an empty table.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "attraction");
    }

    /** 第 id 筆景點的開放資料編號 uid */
    public String getAttractionId(int id) {
        // stringForQuery throws SQLiteDoneException when no row has this id.
        return DatabaseUtils.stringForQuery(getReadableDatabase(),
                "SELECT uid FROM attraction WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /** 每筆景點為各欄位值後接 "##" */
    public ArrayList<String> getAllAttractions() {
        return rows("SELECT * FROM attraction ORDER BY id ASC");
    }

    /** 開放資料編號 uid 的景點，格式同 getAllAttractions() */
    public String getAttraction(String uid) {
        // get(0) throws when no row has the uid; when several rows match, the first one returned
        // wins.
        return rows("SELECT * FROM attraction WHERE uid = ?", uid).get(0);
    }

    private ArrayList<String> rows(String sql, String... args) {
        ArrayList<String> rows = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            // Every column, including the integer id, is read as a string and followed by "##".
            // For example, a row reads "1##台中公園##U1##…##".
            for (int i = 0; i < cursor.getColumnCount(); i++) row.append(cursor.getString(i)).append("##");
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }
}
