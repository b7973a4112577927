/*
 * Inflates a layout holding a WebView, turns on JavaScript and loads the Url field of the
 * MainActivity it is attached to.
 */
package com.calvolin.wwwspeakchina.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvolin.wwwspeakchina.R;
import com.calvolin.wwwspeakchina.activity.MainActivity;

/**
 * Shows MainActivity's Url in mywebview; the reading controls (ReadDuration, playbutton) stay hidden until
 * MainActivity.speak_page_click shows them.
 */
public class HomeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        WebView mywebview = (WebView) view.findViewById(R.id.mywebview);
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.setWebViewClient(new WebViewClient());   // 链接在本页打开
        // The cast requires MainActivity as the host activity; any other host makes it throw
        // ClassCastException.
        mywebview.loadUrl(((MainActivity) getActivity()).Url);
        return view;
    }
}
