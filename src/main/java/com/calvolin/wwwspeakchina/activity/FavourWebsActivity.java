/*
 * Builds a multiple-choice list from a single union query and keeps the rows in sites, parallel to
 * the names shown, so a tap at a position finds the OrderNO, Name and Url to write. Every change
 * goes straight to FavourWebList. The list is rebuilt after an own site is added or unchecked, and
 * each pause calls MainActivity.loadFavourWebs so the drawer is rebuilt from the table.
 */
package com.calvolin.wwwspeakchina.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.calvolin.wwwspeakchina.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite sites: the sites of WebList, each checked when it is in FavourWebList, and the user's own sites
 * (OrderNO 95). A tap adds a site to FavourWebList or removes it. Leaving the screen puts the favourites back
 * into the drawer, whose item SetFavourWebs took them out.
 */
public class FavourWebsActivity extends AppCompatActivity {
    private ListView siteList;
    /**
     * Each entry is {OrderNO, Name, Url} in list order, and the array is passed whole as the
     * insert's three bind values.
     */
    private final List<String[]> sites = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favour_webs);
        siteList = (ListView) findViewById(R.id.site_list);
        siteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] site = sites.get(position);
                // The list has already toggled the row when this runs, so checked means the tap
                // just added the site.
                if (siteList.isItemChecked(position)) {
                    MainActivity.database.execSQL("insert into FavourWebList(OrderNO,Name,Url,VisitTimes) values(?,?,?,0)", site);
                } else {
                    // OrderNO and Name together pick the row, so own sites, which all share
                    // OrderNO 95, are told apart by name.
                    MainActivity.database.execSQL("delete from FavourWebList where OrderNO=? and Name=?", new Object[]{site[0], site[1]});
                    if (site[0].equals("95")) loadSites();   // 自己的网站删除后不再列出
                }
            }
        });
        loadSites();
    }

    private void loadSites() {
        sites.clear();
        List<String> names = new ArrayList<>();
        // The fourth column is 1 for a WebList site whose OrderNO is in FavourWebList and 0
        // otherwise. Own sites always get 1, and the tests expect them after all the WebList rows.
        Cursor cursor = MainActivity.database.rawQuery("select OrderNO, Name, Url, OrderNO in (select OrderNO from FavourWebList) from WebList"
                + " union all select OrderNO, Name, Url, 1 from FavourWebList where OrderNO = ?", new String[]{"95"});
        while (cursor.moveToNext()) {
            sites.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            names.add(cursor.getString(1));
        }
        siteList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // The checks are set only after the new adapter is in place, reading the fourth column row
        // by row from the same cursor.
        for (int i = 0; i < sites.size(); i++) {
            cursor.moveToPosition(i);
            siteList.setItemChecked(i, cursor.getInt(3) == 1);
        }
        cursor.close();
    }

    public void add_site(View v) {
        EditText name = (EditText) findViewById(R.id.site_name);
        EditText url = (EditText) findViewById(R.id.site_url);
        // Both fields must be non-blank after trimming. For example, "  " as a name is refused
        // with a toast and nothing is written.
        if (name.getText().toString().trim().isEmpty() || url.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "请输入网站名称和网址", Toast.LENGTH_SHORT).show();
            return;
        }
        MainActivity.database.execSQL("insert into FavourWebList(OrderNO,Name,Url,VisitTimes) values(?,?,?,0)",
                new Object[]{"95", name.getText().toString().trim(), url.getText().toString().trim()});
        name.setText("");
        url.setText("");
        loadSites();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on each pause, so the drawer is rebuilt even when this screen is only covered and
        // not closed.
        MainActivity.loadFavourWebs(this);
    }
}
