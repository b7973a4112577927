/*
 * Static helpers shared by the activity tests. They start screens through Robolectric, then run
 * the main looper so posted work finishes before the assertions. drawer and menu act on menu items
 * by id, next follows the last started intent, query and config read MainActivity.database, and
 * exits turns a System.exit into a return value.
 */
package com.calvolin.wwwspeakchina.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.calvolin.wwwspeakchina.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drives the app in the tests as a user would: the launcher, the drawer, the menu, the screens they start. */
final class App {
    static MainActivity launch() {
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.calvolin.wwwspeakchina"));
    }

    /** A start in a new process, where MainActivity's statics begin again. */
    static MainActivity start(Intent intent) {
        // Cleared before each start so the new MainActivity does not find the flag left by one
        // built earlier in the same test.
        MainActivity.active = false;
        return open(MainActivity.class, intent);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that from started last, opened. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the last started screen is not the expected one. The intent is reused
        // so its extras reach the new screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer finish sliding: it moves only as the screen is drawn. */
    static boolean drawerOpen(Activity activity) {
        // Runs three rounds of one second of main-looper time, each followed by a full draw of the
        // window.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    /**
     * Tests pass a site's OrderNO as the item id, for example 5 for a site stored with OrderNO
     * '5', or 95 for an own site.
     */
    static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void menu(MainActivity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static WebView page(Activity activity) {
        return (WebView) activity.findViewById(R.id.mywebview);
    }

    static String loadedUrl(Activity activity) {
        return shadowOf(page(activity)).getLastLoadedUrl();
    }

    static String query(String sql, String... args) {
        Cursor cursor = MainActivity.database.rawQuery(sql, args);
        // Returns the first column of the first row as text, or null when the query finds no rows.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    static String config(String id) {
        return query("select Value from SystemConfig where ID=?", id);
    }

    /** Runs action with System.exit refused; true when it called System.exit. */
    @SuppressWarnings("removal")
    static boolean exits(Runnable action) {
        // checkPermission allows everything, which lets the finally block remove the manager
        // again. Only checkExit is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            action.run();
            return false;
        } catch (RuntimeException e) {
            // The exit may arrive wrapped by the code the action runs, so the whole cause chain is
            // searched. Any other exception is rethrown.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof ExitCalled) return true;
            }
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /**
     * Extends SecurityException and is therefore unchecked, so it can leave checkExit and the
     * action without being declared.
     */
    private static class ExitCalled extends SecurityException {
    }
}
