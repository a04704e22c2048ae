/*
 * Shows the locally cached attractions in a grid and works in one of two modes, chosen by whether
 * the launching Intent carries a "sch_id" extra. In attraction mode the spinners pick a place and
 * an area, search opens a map query, tapping a cell opens Ast_Point, and the bottom bar switches
 * screens. In schedule mode a name search filters the local attraction table, and tapping a cell
 * appends that attraction to the day's record on the server, then closes the screen. refreshView
 * is the central rebuild: it reloads the database rows as "##"-joined strings, starts
 * DownloadThread when the table is empty, and fills the grid. hMsg_list calls refreshView again
 * once the download reports code 101.
 */
package as.traveler.ast_home1;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import common.app.data.DatabaseHelper;
import common.app.data.DownloadThread;
import common.app.data.ServerApi;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Ast_act extends AppCompatActivity implements Button.OnClickListener {

TextView contentText;
ProgressBar progressBar;
Spinner placeSpinner,chgSpinner;
EditText searchText;
Button searchButton,cancelButton;
BottomNavigationView bottomNav;

HashMap<String,Object> item;
DatabaseHelper db;
/**
 * Each entry is one attraction row with its fields joined by "##". Field 0 is the number passed to
 * getAttractionId, field 1 is the name, field 5 is the area and field 10 is the image URL.
 * currentList points at savedList or searchList depending on listMode.
 */
ArrayList<String> savedList,currentList,searchList;

MenuItem updateItem;
GridView gridView;

Intent iPoint = new Intent();
Uri gmmIntentUri;
Intent mapIntent;
// mode=1:景點;mode=0:行程
static int mode = 1;
/**
 * 0 shows every saved attraction; 1 shows searchList. Only the search button (schedule branch) and
 * the cancel button change it.
 */
int listMode=0;
String sch_id, day;
String placeName, areaName;

Handler hMsg = new Handler(), hProgress = new Handler();
//建立顯示圖案用的array
List<Map<String, Object>> data = new ArrayList<>();

/** 自訂一個景點資料配接器（adapter) 繼承自SimpleAdapter */
public class ImageAdapter extends SimpleAdapter {
    public ImageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    /* 改寫其getView使之下載顯示網路圖片物件*/
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Context context = parent.getContext(); //對應列表顯示圖片的ImageView
        // The ImageView is cached in the cell's tag, so a recycled convertView skips findViewById
        // and the scale-type setup.
        ImageView iv = (ImageView) view.getTag();
        if (iv == null) {
            iv = view.findViewById(R.id.act_gv_img);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP); // 調整圖片大小
            view.setTag(iv);
        }
        // 以執行緒下載網路影像
        String imgUrl = currentList.get(position).split("##")[10];
        // Picasso loads the image off the UI thread and scales it to 300x300 before it is shown
        // with center crop.
        Picasso.get().load(imgUrl).resize(300, 300).into(iv);
        return view;
    }
}

@Override
public void onCreate(Bundle savedInstanceState) {
    // Disk, network and leaked-SQLite use are only logged, never fatal. The search query, for
    // example, reads the database on the UI thread and will just produce log lines.
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
            .detectNetwork().penaltyLog().build());
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ast_act);
    // Must come before the bottom bar setup, because refreshView sets mode from the Intent and the
    // visibility test below reads it.
    refreshView();
    bottomNav = findViewById(R.id.ast_Bottom);
    // 只有在景點模式顯示底部導覽列
    bottomNav.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    bottomNav.setSelectedItemId(R.id.ast_act);
    BottomNavigationViewHelper.disableShiftMode(bottomNav);
    bottomNav.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Picking the tab for this screen simply closes it.
                case R.id.ast_act:
                    finish();
                    return true;
                case R.id.ast_col:
                    // Each other tab starts its screen and then finishes this one.
                    // overridePendingTransition(0, 0) suppresses the switch animation.
                    startActivity(new Intent(getApplicationContext(), Ast_Col_File.class));
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                case R.id.ast_group:
                    startActivity(new Intent(getApplicationContext(), Ast_Group.class));
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                case R.id.ast_more:
                    startActivity(new Intent(getApplicationContext(), Ast_More.class));
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                case R.id.ast_trip:
                    startActivity(new Intent(getApplicationContext(), Ast_trip.class));
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                default:
                    return false;
            }
        }
    });
}

private void refreshView(){
    placeSpinner =  findViewById(R.id.act_placeselect);
    chgSpinner =  findViewById(R.id.act_chgselect);
    searchText =  findViewById(R.id.act_editText);
    searchButton =  findViewById(R.id.act_searchbtn);
    cancelButton =  findViewById(R.id.act_cancelbtn);
    progressBar =  findViewById(R.id.act_progressBar);
    contentText =  findViewById(R.id.act_contentdes);
    progressBar.setVisibility(View.INVISIBLE);
    // 建立GridView物件
    gridView =  findViewById(R.id.act_gridview);

    /* 執行緒下載 */
    if (db == null) db = new DatabaseHelper(this);
    // Reloaded on every call, so changes from a finished download or a cleared table show on the
    // next refresh.
    savedList = db.getAllAttractions();
    // With an empty table the grid is not filled here; the download runs in the background and
    // code 101 later calls refreshView again.
    if (db.getAttractionCount() == 0) startDownload();
    else{ //有資料(需要判斷是否為更新狀態)
        if(listMode==0) {
            currentList = savedList;
            cancelButton.setVisibility(View.GONE);
        }else {
            currentList = searchList;
            cancelButton.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.INVISIBLE);
        contentText.setText(getString(R.string.act_t003));

        data.clear();
        for (int i = 0; i < currentList.size(); i++) {
            item = new HashMap<>();
            // For example "12##Park##...##" splits into "12", "Park", and so on. Java's split
            // drops trailing empty strings, so the final "##" adds no element.
            String[] str = currentList.get(i).split("##");
            item.put("name", str[1]);
            item.put("area", str[5]);
            data.add(item);
        }
        ImageAdapter adapter = new ImageAdapter(
                getApplicationContext(),
                data,
                R.layout.ast_act_list,
                new String[] {"name", "area"},
                new int[] {R.id.act_gv_name,R.id.act_gv_area});
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);

    }
    // The extras are re-read on every refresh, so mode is re-derived each time, including after a
    // search or a cancel.
    Intent intent = getIntent();
    // 取得啟動此Activity的Intent傳來的資訊
    sch_id = intent.getStringExtra("sch_id");
    day = intent.getStringExtra("day");
    String title;
    // Only sch_id decides the mode; day is used just for the title and the server calls.
    if (sch_id != null ) {
        mode=0;//進入行程模式
        contentText.setText(getString(R.string.act_t004));
        placeSpinner.setVisibility(View.GONE);
        chgSpinner.setVisibility(View.GONE);
        searchText.setVisibility(View.VISIBLE);
        title = sch_id + ":" + day;
    } else {
        mode=1;
        contentText.setText(getString(R.string.act_t003));
        placeSpinner.setVisibility(View.VISIBLE);
        chgSpinner.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.GONE);
        title = getString(R.string.item_title_search);
    }
    setTitle(title);
    //監聽器
    placeSpinner.setOnItemSelectedListener(placeListener);
    chgSpinner.setOnItemSelectedListener(areaListener);
    searchButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
}//function

//開始下載資料
private void startDownload() {
    //顯示下載中
    contentText.setText(getString(R.string.act_download));
    //開啟進度條
    progressBar.setVisibility(View.VISIBLE);
    // 以類別DownloadThread產生下載執行緒
    DownloadThread t = new DownloadThread(db, this);
    // 設定下載執行緒對應的Handler物件
    t.handler = hMsg_list;
    // 設定下載執行緒使用的進度條元件
    t.progressBar =
            progressBar;
    // 下載執行緒開始進行
    t.start();
}

// 宣告Handler物件的handleMessage()用以接收Message物件
private Handler hMsg_list = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Code 1 updates the status text, 101 rebuilds the screen and 201 warns that the download
        // failed. Any other code is ignored.
        switch (msg.what) {
            case 1://下載中進度顯示
                contentText.setText(getString(R.string.act_progress));
                break;
            case 101://更新
                reload(Ast_act.this );
                break;
            case 201://初始下載有INTERNET但都沒成功
                Toast.makeText(getApplicationContext(), getString(R.string.checkINTERNET), Toast.LENGTH_LONG).show();
                break;
        }//switch
    }//handleMessage
};//hanlderMsg

/*由Handler呼叫以重新整理畫面*/
private static void reload(Ast_act mc){
    // Rebuilds the screen for the given activity; hMsg_list passes this instance.
    mc.refreshView();
}

        /*選中後的事件處理*/
    AdapterView.OnItemSelectedListener placeListener = new AdapterView.OnItemSelectedListener () {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // placeName and areaName stay null until a selection is reported, and the map query
            // uses them as they are.
            placeName = parent.getSelectedItem().toString();
        }
        public void onNothingSelected(AdapterView<?> parent) { }
    };
    AdapterView.OnItemSelectedListener areaListener = new AdapterView.OnItemSelectedListener () {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            areaName = parent.getSelectedItem().toString();
        }
        public void onNothingSelected(AdapterView<?> parent) { }
    };


/**
 * Called when a view has been clicked.
 *
 * @param v The view that was clicked.
 */
@Override
    public void onClick(View v) {
        // 用switch做選項
        switch (v.getId()) {
            case R.id.act_searchbtn://查詢鍵
                if (mode == 1) {//景點查詢(搜尋地點)
                    // The place and area are joined with "+", so place "A" and area "B" give
                    // "geo:0,0?q=A+B". The break inside this branch skips the grid refresh below.
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + placeName +"+"+ areaName);//行政相關字眼，disable細
                    mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    //指定以google map開啟
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                    break;
                } else {//行程新增(搜尋景點)
                    Cursor recSet;
                    String sql_stnmt;
                    // Set before the query so the refresh below shows searchList instead of the
                    // saved list.
                    listMode=1;
                    String nameFragment = searchText.getText().toString();
                    SQLiteDatabase sd = db.getReadableDatabase();
                    sql_stnmt = "SELECT * FROM " + "attraction" +
                            " WHERE " + "name" + " LIKE ?" +
                            " ORDER BY " + "id" + " ASC";
                    // The text is bound as a parameter and wrapped in %, so "art" matches any name
                    // containing it. Empty text matches every row, and rows come back in ascending
                    // id order.
                    recSet = sd.rawQuery(sql_stnmt, new String[]{"%" + nameFragment + "%"});

                    // 將recSet內的資料填入ArrayList中
                    ArrayList<String> recAry = new ArrayList<>();

                    String recString = "";
                    Log.d(DatabaseHelper.TAG, "recSet=" + recSet);
                    int cntFld = recSet.getColumnCount();
                    // Every column is appended followed by "##", giving the same layout that
                    // refreshView and getView split. A null column becomes the text "null".
                    while (recSet.moveToNext()) {
                        recString = "";
                        for (int fld = 0; fld < cntFld; fld++)
                            recString = recString + recSet.getString(fld) + "##";
                        recAry.add(recString);
                    }//while
                    // The cursor and database are closed here, before searchList is handed to the
                    // grid.
                    recSet.close();
                    sd.close();
                    Log.d(DatabaseHelper.TAG, "recAry=" + recAry);
                    searchList=recAry;

                }
                data.clear();
                refreshView();
                break;
            case R.id.act_cancelbtn:
                // Returns to the full saved list; searchList is kept but no longer shown.
                listMode=0;
                data.clear();
                refreshView();
                break;


        }
    }

// 建立Toolbar點選處理事件
@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder dialog;
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Only schedule mode reports RESULT_CANCELED to the caller; both modes then close.
                if (mode == 0) {//只有在行程中設定
                    setResult(RESULT_CANCELED); //行程取消設定(景點不用使用)
                }
                finish();
                return true;
            // The confirm button clears the table first, so the download refills it from nothing
            // and its code 101 rebuilds the grid.
            case R.id.act_update://更新鈕
                dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.act_update);
                dialog.setMessage(R.string.update_message);
                // 自定icon圖形
                dialog.setCancelable(false);//禁用返回鍵
                dialog.setIcon(android.R.drawable.btn_star_big_on);
                dialog.setPositiveButton(R.string.update_force,//確定
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                db.clearAttractions();//刪DB的資料
                                startDownload();
                            }//onClick
                        });//setPostitiveButton
                dialog.setNegativeButton(R.string.update_cancel,//取消
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }//關閉物件
                        });//setNegativeButton
                // Both dialog cases break out to the shared show() call below.
                break;//case
            case R.id.act_about:
                dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.act_about);
                dialog.setMessage(R.string.about_message);
                // 自定icon圖形
                dialog.setCancelable(false);
                dialog.setIcon(android.R.drawable.btn_star_big_on);
                dialog.setNegativeButton(R.string.about_ok,//取消
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }//關閉物件
                        });//setNegativeButton
                //網頁
                dialog.setNeutralButton(R.string.about_site,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("http://tripguide.example/");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }//onClick
                        });
                dialog.setPositiveButton(R.string.about_link,//開啟網站
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("https://travel.taichung.gov.tw/");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }//onClick
                        });//setPostitiveButton
                break;
            default:
                // Other items are reported as handled without showing a dialog.
                return true;
        }//switch
        dialog.show();//顯示對話方框
        return true;
    }//function

/**
 * super is never called, so the back key never closes this screen; it only shows a toast.
 */
@Override
public void onBackPressed() {
    // 顯示底部跳出訊息
    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.onBackPressed), Toast.LENGTH_SHORT);
    toast.show();
}

/**
 * In attraction mode the 0-based grid position plus 1 is passed to getAttractionId, and the result
 * is sent to Ast_Point as "uid". In schedule mode field 0 of the tapped row is used instead, which
 * keeps the id right when the grid shows filtered searchList rows.
 */
AdapterView.OnItemClickListener itemClickListener =
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                /* 景點模式開啟景點頁面，行程模式則將景點加入行程*/
                if(mode == 1) {
                    // 在iPoint中加入景點編號
                    // 傳進去Ast_Point
                    iPoint.setClass(Ast_act.this, Ast_Point.class)
                            .putExtra("uid", db.getAttractionId(position + 1));
                    startActivity(iPoint);
                }
                else {
                    // The schedule id and day are copied into locals so the worker thread reads
                    // fixed values.
                    String pid = sch_id;
                    String nowday = day;
                    String attId = db.getAttractionId(Integer.parseInt(currentList.get(position).split("##")[0]));//景點編號
                    new Thread(new Runnable() { // 連線行程伺服器不佔用 UI 執行緒
                    public void run() {
                    String tripAtr;
                    try {
                        // Asks the server for that schedule day's detail rows; the network call
                        // runs off the UI thread.
                        tripAtr = ServerApi.query
                                (" SELECT *  FROM  detail WHERE " +
                                        " `sch_id` =  ?" +
                                        "  AND `day` = ?", pid, nowday);

                            // This exact reply means the day has no record, so a new one is
                            // inserted with the id followed by a comma. For example, id 9 gives
                            // "9,".
                            if (tripAtr.equals("0 results\n")) {//該天沒有紀錄
                                List<NameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("sch_id", pid));
                                params.add(new BasicNameValuePair("day", nowday));
                                params.add(new BasicNameValuePair("att_id", attId + ","));

                                String query = "SELECT * FROM schedule";
                                try {
                                    // Pauses half a second before the insert. If interrupted, the
                                    // exception is printed and the insert still runs.
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ServerApi.insert(query, params);

                            } else {//已有紀錄
                                // Only the first record is used. Its att_id list is extended, so
                                // "3,7," plus id 9 becomes "3,7,9,".
                                JSONArray dataJsonArr = new JSONArray(tripAtr);
                                JSONObject firstRecord = dataJsonArr.getJSONObject(0);
                                String tripAtr2 = firstRecord.getString("att_id") +
                                        attId + ",";

                                List<NameValuePair> params = new ArrayList<>();
                                params.add(new BasicNameValuePair("sch_id", pid));
                                params.add(new BasicNameValuePair("day", nowday));
                                params.add(new BasicNameValuePair("att_id", tripAtr2));

                                String url_update = "Update attr_id From detail ";
                                ServerApi.update(url_update, params);

                            }
                    } catch (Exception e) {//連線或回應失敗：提示並留在畫面
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.checkINTERNET), Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    // Reached only when no exception was thrown; the screen is closed on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        public void run() { Ast_act.this.finish(); }
                    });
                    }//run
                    }).start();
                }//else
            }//onItemClick
        };

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 以inflater將自訂Menu檔的項目填入menu中
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ast_act_menu, menu);
        // The update item is shown only in attraction mode. Since mode is set in refreshView, this
        // reflects the current Intent.
        updateItem = menu.findItem(R.id.act_update);
        if (mode==1){
            updateItem.setVisible(true);
        }
        else updateItem.setVisible(false);
        // 顯示選單
        return true;
    }
}
