/*
 * Loads three SystemConfig values into two seek bars and a spinner, and writes them back in
 * save_click. Each seek bar shows its stored value less one, so a bar of 0 to 29 covers 1 to 30.
 * For instance, a stored "10" shows as progress 9, and progress 14 is saved as "15".
 */
package com.calvolin.wwwspeakchina.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvolin.wwwspeakchina.R;

import java.util.Arrays;

/**
 * Reading settings: the speech rate (SystemConfig '06') and pitch ('07'), both in tenths from 1 to 30 with 10
 * the normal, and the language ('08'), one of R.array.languages.
 */
public class SetupActivity extends AppCompatActivity {
    private SeekBar speechRate;
    private SeekBar pitch;
    private Spinner language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        speechRate = (SeekBar) findViewById(R.id.speech_rate);
        pitch = (SeekBar) findViewById(R.id.pitch);
        language = (Spinner) findViewById(R.id.language);
        speechRate.setProgress(Integer.parseInt(readConfig("06")) - 1);
        pitch.setProgress(Integer.parseInt(readConfig("07")) - 1);
        // The stored language is trimmed before it is looked up among the array items, and the
        // spinner's position is that item's index.
        language.setSelection(Arrays.asList(getResources().getStringArray(R.array.languages)).indexOf(readConfig("08").trim()));
    }

    /**
     * Expects the ID row to exist, and returns the first row's Value as text.
     */
    private String readConfig(String id) {
        Cursor cursor = MainActivity.database.rawQuery("select Value from SystemConfig where ID=?", new String[]{id});
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    public void save_click(View v) {
        MainActivity.database.execSQL("update SystemConfig set Value=? where ID='06'", new Object[]{String.valueOf(speechRate.getProgress() + 1)});
        MainActivity.database.execSQL("update SystemConfig set Value=? where ID='07'", new Object[]{String.valueOf(pitch.getProgress() + 1)});
        // The selected array item is stored as it stands, for example "English US" for position 2
        // in the tests.
        MainActivity.database.execSQL("update SystemConfig set Value=? where ID='08'", new Object[]{language.getSelectedItem().toString()});
        Toast.makeText(this, "设置已保存", Toast.LENGTH_SHORT).show();
        finish();
    }
}
