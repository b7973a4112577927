/*
 * Tests the screens MainActivity opens: the favourites list and its way back into the drawer, the
 * bookmarks list and the page a bookmark reopens, and the about text. Screens are built from the
 * intents MainActivity started, so they get the extras it sent.
 */
package com.calvolin.wwwspeakchina.activity;

import static com.calvolin.wwwspeakchina.activity.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolin.wwwspeakchina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static ActivityController<FavourWebsActivity> openFavourites(MainActivity activity) {
        drawer(activity, R.id.SetFavourWebs);
        // Kept as a controller so the test can pause the screen, which is the step that rebuilds
        // the drawer.
        return Robolectric.buildActivity(FavourWebsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static void tap(ListView list, String name) {
        for (int position = 0; position < list.getCount(); position++) {
            // Rows are matched by the name shown. performItemClick toggles the row's check before
            // the screen's listener sees it.
            if (list.getItemAtPosition(position).equals(name)) {
                shadowOf(list).performItemClick(position);
                return;
            }
        }
        fail("no site " + name);
    }

    private static void addOwnSite(FavourWebsActivity favourites, String name, String url) {
        ((EditText) favourites.findViewById(R.id.site_name)).setText(name);
        ((EditText) favourites.findViewById(R.id.site_url)).setText(url);
        // add_site does not use its View, so null is passed.
        favourites.add_site(null);
    }

    @Test
    public void markedAndOwnSitesReturnToTheDrawer() {
        MainActivity activity = launch();
        ActivityController<FavourWebsActivity> screen = openFavourites(activity);
        FavourWebsActivity favourites = screen.get();
        ListView sites = (ListView) favourites.findViewById(R.id.site_list);
        // Checking a WebList site stores it as a favourite.
        tap(sites, "财新网");
        addOwnSite(favourites, "我的网站", "http://127.0.0.1/mine.html");
        // The own site is stored as a favourite at once, so it is listed last and checked.
        assertTrue("an own site is listed as a favourite", sites.isItemChecked(sites.getCount() - 1));
        screen.pause();

        MenuItem liked = MainActivity.navMenu.getItem(1);
        assertTrue(liked.isVisible());
        SubMenu likedSites = liked.getSubMenu();
        // The two favourites appear in the order the test added them.
        assertEquals(2, likedSites.size());
        assertEquals("财新网", likedSites.getItem(0).getTitle());
        assertEquals("我的网站", likedSites.getItem(1).getTitle());

        // 95 is the OrderNO that every own site is stored with.
        drawer(activity, 95);
        assertEquals("http://127.0.0.1/mine.html", loadedUrl(activity));
        assertEquals("我的网站", activity.getTitle());
        assertEquals("1", query("select VisitTimes from FavourWebList where OrderNO='95'"));
    }

    @Test
    public void emptyFieldsAddNothingAndATapAgainRemovesASite() {
        MainActivity activity = launch();
        ActivityController<FavourWebsActivity> screen = openFavourites(activity);
        FavourWebsActivity favourites = screen.get();
        ListView sites = (ListView) favourites.findViewById(R.id.site_list);
        addOwnSite(favourites, "  ", "http://127.0.0.1/");
        assertEquals("请输入网站名称和网址", ShadowToast.getTextOfLatestToast());
        addOwnSite(favourites, "我的网站", "");
        // Neither blank entry added a row, so the list still holds only its 6 WebList sites.
        assertEquals(6, sites.getCount());

        addOwnSite(favourites, "我的网站", "http://127.0.0.1/mine.html");
        tap(sites, "人民网");
        // The second tap on the same site removes it again. The tap on the own site removes it and
        // drops it from the list.
        tap(sites, "人民网");
        tap(sites, "我的网站");
        assertEquals(6, sites.getCount());
        screen.pause();

        // After the pause, both the table and the drawer's favourites group are empty.
        assertEquals("0", query("select count(*) from FavourWebList"));
        assertFalse(MainActivity.navMenu.getItem(1).isVisible());
    }

    @Test
    public void aBookmarkOpensItsPage() {
        MainActivity activity = launch();
        drawer(activity, 5);
        menu(activity, R.id.save_page);
        drawer(activity, 1);
        // There are two bookmarks, the caixin site first and then people.com.cn, so the
        // newest-first order puts people.com.cn at row 0. Its title line holds the URL.
        menu(activity, R.id.save_page);

        menu(activity, R.id.bookmarks);
        BookmarksActivity bookmarks = next(activity, BookmarksActivity.class);
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list);
        assertEquals(2, list.getCount());
        assertEquals("http://www.people.com.cn", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
        // Row 1 is the older bookmark, the caixin site. The tap finishes the list and starts
        // MainActivity with that bookmark's extras.
        shadowOf(list).performItemClick(1);

        assertTrue(bookmarks.isFinishing());
        MainActivity opened = next(bookmarks, MainActivity.class);
        assertEquals("http://www.caixin.com", loadedUrl(opened));
        assertEquals("财新网", opened.getTitle());
    }

    @Test
    public void noBookmarksSaysSo() {
        MainActivity activity = launch();
        menu(activity, R.id.bookmarks);
        BookmarksActivity bookmarks = next(activity, BookmarksActivity.class);
        assertEquals(0, ((ListView) bookmarks.findViewById(R.id.bookmark_list)).getCount());
        // With no rows, the list shows its empty view.
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aboutShowsTheInstallDateAndTheVisits() {
        MainActivity activity = launch();
        menu(activity, R.id.about);
        String about = ((TextView) next(activity, AboutUsActivity.class).findViewById(R.id.about_text)).getText().toString();
        // On a first launch the about text carries today's install date and a visit count of 1.
        assertTrue(about.contains("安装日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertTrue(about.contains("访问次数：1"));
    }
}
