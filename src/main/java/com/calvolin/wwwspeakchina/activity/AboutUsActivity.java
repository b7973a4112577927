package com.calvolin.wwwspeakchina.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.calvolin.wwwspeakchina.R;

/** How to use the app, with the install date and the visit count that MainActivity read from SystemConfig '05'. */
public class AboutUsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.about_text)).setText(getString(R.string.about_text, MainActivity.Install_date, MainActivity.Visit_times));
    }
}
