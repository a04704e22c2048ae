/*
 * Shows one stored attraction. It looks up the row whose uid arrives in the intent extra "uid" and
 * splits it into columns. It then puts the name, area, address, phone, opening hours and
 * description into a scrolling text view titled with the name.
 */
package as.traveler.ast_home1;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import common.app.data.DatabaseHelper;

/** 景點頁面：顯示 uid 景點的名稱與各欄位 */
public class Ast_Point extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 欄位：1 名稱，3 介紹，4 地址，5 區域，6 電話，7 開放時間
        String[] str = new DatabaseHelper(this).getAttraction(getIntent().getStringExtra("uid")).split("##");
        setTitle(str[1]);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(str[1] + "\n" + str[5] + " " + str[4] + "\n" + str[6] + "\n" + str[7] + "\n\n" + str[3]);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
