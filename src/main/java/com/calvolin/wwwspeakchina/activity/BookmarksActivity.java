/*
 * Lists the BookMark rows through a SimpleCursorAdapter over a single query, and on a tap reads
 * that row's Url, OrderNO and Name from the same cursor and passes them to a new MainActivity as
 * extras. The adapter and the click listener share that cursor, so list positions and cursor rows
 * must stay in step.
 */
package com.calvolin.wwwspeakchina.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.calvolin.wwwspeakchina.R;

/**
 * The bookmarks that MainActivity.save_page_click stores, newest first. A tap opens the page in MainActivity
 * through the extras that its onCreate reads, and closes the list.
 */
public class BookmarksActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        // rowid is renamed _id because a CursorAdapter needs that column. The tie-break on rowid
        // keeps bookmarks saved in the same second newest first. Columns 3 to 5 are the ones the
        // click listener reads by index.
        final Cursor cursor = MainActivity.database.rawQuery("select rowid as _id, ShareTitle, Name || '  ' || ShareDateTime as Site,"
                + " Url, OrderNO, Name from BookMark order by ShareDateTime desc, rowid desc", null);
        ListView bookmarkList = (ListView) findViewById(R.id.bookmark_list);
        bookmarkList.setEmptyView(findViewById(R.id.empty));
        bookmarkList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"ShareTitle", "Site"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position equals the cursor row, since the adapter shows every row in
                // query order.
                cursor.moveToPosition(position);
                Intent intent = new Intent(BookmarksActivity.this, MainActivity.class);
                intent.putExtra("Url", cursor.getString(3));
                intent.putExtra("OrderNO", cursor.getString(4));
                intent.putExtra("Name", cursor.getString(5));
                startActivity(intent);
                // Closes the list so that Back from the opened page does not return to it.
                finish();
            }
        });
    }
}
