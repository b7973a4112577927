/*
 * Tests MainActivity as a user meets it, through the App helpers: the first and later launches,
 * picking a site from the drawer, bookmarks, the toolbar page actions, and leaving by the menu or
 * by Back. Several tests launch twice, so the second launch reads what the first launch and the
 * test wrote to the database.
 */
package com.calvolin.wwwspeakchina.activity;

import static com.calvolin.wwwspeakchina.activity.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;

import com.calvolin.wwwspeakchina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartBuildsTheDrawerAndShowsTheFirstStep() {
        MainActivity activity = launch();

        Menu drawer = MainActivity.navMenu;
        // Item 0 opens the favourites screen and item 1 is the favourites group, hidden while
        // FavourWebList is empty. The site groups follow.
        assertEquals(R.id.SetFavourWebs, drawer.getItem(0).getItemId());
        assertNotNull(drawer.getItem(0).getActionView());
        assertFalse("no favourites yet", drawer.getItem(1).isVisible());
        assertEquals("综合新闻", drawer.getItem(2).getTitle());
        assertEquals("人民网", drawer.getItem(2).getSubMenu().getItem(0).getTitle());
        assertEquals(4, drawer.getItem(2).getSubMenu().size());
        assertEquals("财经新闻", drawer.getItem(3).getTitle());
        assertEquals(2, drawer.getItem(3).getSubMenu().size());
        assertTrue(drawerOpen(activity));

        // A first start shows the first-step image from the assets and leaves the drawer open.
        assertEquals("file:///android_asset/第一步.jpg", loadedUrl(activity));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), MainActivity.Install_date);
        // The visit count shown is one less than the count stored for the next start. Here 1 is
        // shown and "2" is stored, and on the next launch 2 is shown and "3" is stored.
        assertEquals("1", MainActivity.Visit_times);
        assertEquals("2", config("05"));
    }

    @Test
    public void laterStartReopensTheSavedPageAndCountsTheVisit() {
        launch();
        // Config 02 holds the page to reopen on the next start.
        MainActivity.database.execSQL("update SystemConfig set Value='http://www.yicai.com/news/1.html' where ID='02'");

        MainActivity activity = launch();

        assertEquals("http://www.yicai.com/news/1.html", loadedUrl(activity));
        assertEquals("最近访问网站", activity.getTitle());
        assertEquals("2", MainActivity.Visit_times);
        assertEquals("3", config("05"));
    }

    @Test
    public void choosingASiteLoadsItsHomePageAndCountsAFavouriteVisit() {
        launch();
        // The favourite is added between two launches, so the second launch builds its drawer with
        // it. VisitTimes starts at 0 and picking the site raises it to 1.
        MainActivity.database.execSQL("insert into FavourWebList values('5','财新网','http://www.caixin.com',0)");
        MainActivity activity = launch();

        drawer(activity, 5);

        assertEquals("http://www.caixin.com", loadedUrl(activity));
        assertEquals("财新网", activity.getTitle());
        assertEquals("1", query("select VisitTimes from FavourWebList where OrderNO='5'"));
        // Choosing a site also closes the drawer.
        assertFalse(drawerOpen(activity));
    }

    @Test
    public void savingThePageTwiceRemovesTheBookmark() {
        MainActivity activity = launch();
        drawer(activity, 1);

        // The same menu item stores a bookmark for the shown site and, when pressed again on that
        // page, deletes it.
        menu(activity, R.id.save_page);
        assertEquals("人民网", query("select Name from BookMark where Url='http://www.people.com.cn' and OrderNO='1'"));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        menu(activity, R.id.save_page);
        assertEquals("0", query("select count(*) from BookMark"));
        assertEquals("本收藏已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageActionsReloadShareAndOpenElsewhere() {
        MainActivity activity = launch();
        drawer(activity, 2);
        // Gives the page a deeper current address than the site's home, so the test shows that
        // refresh, share and open use the page's own address.
        page(activity).loadDataWithBaseURL(null, "", "text/html", null, "http://www.xinhuanet.com/a.html");

        menu(activity, R.id.refresh);
        assertEquals("http://www.xinhuanet.com/a.html", loadedUrl(activity));

        menu(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.xinhuanet.com/a.html"));

        menu(activity, R.id.open_web);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.xinhuanet.com/a.html", browser.getDataString());

        menu(activity, R.id.download);
        // The download item opens a store search for a publisher.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://play.google.com/store/search?q=pub:"));
    }

    @Test
    public void exitSavesThePageAndTheSite() {
        final MainActivity activity = launch();
        drawer(activity, 3);

        // The exit item ends the process, and exits catches that and reports true.
        assertTrue(exits(new Runnable() {
            public void run() {
                menu(activity, R.id.exit);
            }
        }));

        // Reopens the database file so the values read are the ones written before the exit. The
        // site chosen was OrderNO 3.
        MainActivity.database = new ExternalDbOpenHelper(activity, "DataCenter2.db").openDataBase();
        assertEquals("http://www.chinanews.com.cn", config("02"));
        assertEquals("3", config("03"));
    }

    @Test
    public void backClosesTheDrawerGoesBackThenExitsOnTheSecondPress() {
        final MainActivity activity = launch();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        task.topActivity = new ComponentName(activity, MainActivity.class);
        // Reports to the code under test a task of one activity with MainActivity on top.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first launch leaves the drawer open, so the first Back only closes it and is
        // consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(drawerOpen(activity));
        drawer(activity, 4);

        page(activity).loadUrl("http://www.cctv.com/news.html");
        shadowOf(page(activity)).setCanGoBack(true);
        // With history, the press goes back one page instead of warning.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page(activity)).getGoBackInvocations());

        page(activity).loadUrl("http://www.cctv.com");
        Runnable pressBack = new Runnable() {
            public void run() {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            }
        };
        // At the site's home address with no history, the first press only shows a toast. The
        // second press exits and saves the page and the site's OrderNO 4.
        assertFalse("the first press only warns", exits(pressBack));
        assertEquals("按下一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(exits(pressBack));
        assertEquals("http://www.cctv.com", config("02"));
        assertEquals("4", config("03"));
    }
}
