/*
 * Runs the single launch method through JUnit so that Robolectric can build the app, then prints
 * the title, the visible drawer tree and the address the WebView last loaded.
 */
package com.calvolin.wwwspeakchina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.calvolin.wwwspeakchina.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app under Robolectric as the launcher does and prints what the screen
 * shows. Not a test; JUnit only hosts Robolectric here.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // Prints the trace of the first failure and exits with status 1, so the caller sees that
        // the launch failed; otherwise it exits with 0.
        for (Failure failure : JUnitCore.runClasses(Start.class).getFailures()) {
            System.out.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void launch() throws ClassNotFoundException {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvolin.wwwspeakchina");
        // The activity class comes from the launcher intent's component, so whichever activity is
        // marked as the launcher is started. setup takes it through create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        // Runs the work posted to the main thread, so the screen is complete before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Drawer:");
        print(MainActivity.navMenu, "  ");
        System.out.println("Page: " + shadowOf((WebView) activity.findViewById(R.id.mywebview)).getLastLoadedUrl());
    }

    private static void print(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items and their submenus are skipped, and each submenu level is indented two
            // more spaces.
            if (!item.isVisible()) continue;
            System.out.println(indent + item.getTitle());
            if (item.hasSubMenu()) print(item.getSubMenu(), indent + "  ");
        }
    }
}
