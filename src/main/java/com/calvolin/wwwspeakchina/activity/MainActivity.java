/*
 * Main screen of a web news reader with read-aloud. onCreate opens the static SQLite database and
 * fills the navigation drawer: favourite sites from FavourWebList, then installed sites from
 * NavInstallWebList grouped into submenus. Picking an entry resolves its home URL through
 * get_name_homepage and replaces the HomeFragment in the frame; the options-menu handlers then act
 * on that fragment's WebView to bookmark, share, refresh, open externally or exit, saving the last
 * URL in SystemConfig. Read-aloud runs as a chain: speak_page_click fetches the page's paragraph
 * text in LongOperation, splits it into sentences and speaks the first; each onUtteranceCompleted
 * queues the next, steered by the shared wordi index and StopFlag.
 */
package com.calvolin.wwwspeakchina.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvolin.wwwspeakchina.R;
import com.calvolin.wwwspeakchina.fragment.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Registers as the TextToSpeech init listener so onInit can attach the utterance-completion
 * callback that drives sentence-by-sentence reading.
 */
public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener,TextToSpeech.OnUtteranceCompletedListener {
    /**
     * Tag given to every HomeFragment that loadHomeFragment puts into the frame.
     */
    public static String CURRENT_TAG = "home";
    /**
     * Static title of the current site; set from the intent, from the selected menu item, or by
     * get_name_homepage when it is still empty.
     */
    public static String  Name = "";
    /**
     * Static so other screens and the static loadFavourWebs can use the same connection; each
     * onCreate closes and reopens it.
     */
    public static SQLiteDatabase database;
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private Toolbar toolbar;
    private Handler mHandler;
    public Tracker mTracker;
    ProgressDialog  mProgress;
    MenuItem menuitem;
    /**
     * Defaults to 0, the only value for which onCreateOptionsMenu inflates the action-bar menu.
     */
    public static int navItemIndex ;
    private static final String TAG_HOME = "home";
    /**
     * Home URL found by get_name_homepage; onKeyDown stops moving back through WebView history
     * once the page equals it.
     */
    String homeaddress = "";
    String Send_Text = "";
    /**
     * URL saved at exit; back navigation also stops at a page equal to it.
     */
    String lastwebaddress = "";
    public String Url;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long exitTime = 0;
    public static Menu navMenu ;
    private LinearLayout playbutton;
    private TextView     readduration;
    Cursor sql;
    public static String Install_date = "";
    public static String Visit_times = "1";
    /**
     * Static, so it stays true across activity re-creations in one process; only the first
     * onCreate opens the drawer and counts a visit.
     */
    static boolean active;
    String NewUrl = "";
    String ShareTitle = "";
    String OrderNO= "";
    String currentDateTimeString = "";
    public boolean drawer_closed = false;
    private TextToSpeech tts;
    private static final String TAG = "TextToSpeechDemo";
    private HashMap<String, String> myHashAlarm;
    /**
     * True while reading is paused or stopped; every path that queues a sentence checks it first.
     */
    private boolean StopFlag = false;
    private int uttCount = 0;
    private HashMap<String, String> params = new HashMap<>();
    private String speak_speed;
    private String speak_pitch;
    private String speak_language;
    /**
     * Index of the next sentence to speak. While speech is running it is one past the sentence
     * being heard, which is why pause, forward and backforward step it back first.
     */
    private Integer wordi = 0;
    /**
     * Sentences of the current page, each ending with its delimiter; rebuilt by speak_page_click
     * and LongOperation.
     */
    private ArrayList<String> words;
    /**
     * Delimiter characters for splitting text into sentences; LongOperation replaces them to match
     * the chosen language.
     */
    private String segments = "。！!";
    public String speak_url;
    public String speak_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mHandler = new Handler();
        drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);  //禁止菜单颜色染色
        // The static connection can outlive an earlier instance of this activity, so it is closed
        // before a new one replaces it.
        if (database != null) database.close();
        database = new ExternalDbOpenHelper(MainActivity.this, "DataCenter2.db").openDataBase();// assets中的数据库名称
        loadNavHeader();
        Url = "http://www.demo-site.example";
        // Must be set before loadFavourWebs runs, since that method reads item 1 of this menu
        // through the static field.
        navMenu = ((NavigationView)findViewById(R.id.nav_view)).getMenu();
        int iconId;
        String iconName;
        String GroupNO = "";
        loadFavourWebs(this);
        // Rows come sorted by groupID, so each group's sites are contiguous and a new submenu is
        // opened whenever the groupID changes; groupIDs 1, 1, 2 give two submenus, holding two
        // sites and one.
        sql = database.rawQuery("SELECT OrderNO,Description,groupID,OrderMenu,GroupName from NavInstallWebList order by GroupID,OrderMenu", null);  // 安装的网站
        if (sql.moveToFirst())
        {
            SubMenu mGroup = null;
            do
            {
                String OrderNO = sql.getString(0);
                String Name = sql.getString(1);
                String G_Name = sql.getString(4);
                String OrderMenu = sql.getString(3);
                // GroupNO starts empty, so the first row opens the first submenu.
                if(!GroupNO.equals(sql.getString(2).trim()))
                {
                    mGroup = navMenu.addSubMenu(G_Name);
                    GroupNO = sql.getString(2).trim();
                }
                // Icons are looked up by name in mipmap, e.g. OrderNO 12 gives img12;
                // getIdentifier returns 0 when no such resource exists.
                iconName = "img" + OrderNO;
                iconId = getResources().getIdentifier(iconName, "mipmap", getPackageName());
                // The item id is OrderNO as an int, which the selection listener turns back into
                // an OrderNO string; OrderMenu sets the position within the group.
                mGroup.add(0, Integer.parseInt(OrderNO),Integer.parseInt(OrderMenu), Name).setIcon(iconId).setCheckable(true);
            } while (sql.moveToNext());
        }
        setUpNavigationView();
        mTracker = getDefaultTracker();
        // first start in this process: open the drawer and count the visit
        if (!active)
        {
            drawer.openDrawer(GravityCompat.START);
            active =true;
            // Row '05' keeps the install date in description and the visit count in value; if the
            // row is missing, it is created with today's date and a count of 1.
            sql=database.rawQuery(" select description,value from SystemConfig where id='05'",null);
            if(sql.moveToFirst())
            {
                Install_date=sql.getString(0);
                Visit_times = sql.getString(1);
            }
            else
            {
                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
                Date now2 = new Date();
                String nowDate = df2.format(now2);
                Install_date=nowDate;
                Visit_times = "1";
                database.execSQL(" insert into  SystemConfig values('05','" + nowDate + "'," + "'1')");
            }
            // Runs after the insert as well, so on a first run the stored count becomes 2 while
            // Visit_times still holds "1".
            database.execSQL(" update SystemConfig set value=value+1 where id='05'");
        }
        Intent intent = getIntent();
        // The intent's extra replaces the default URL set earlier and is null when the extra is
        // absent.
        Url = intent.getStringExtra("Url");

        OrderNO  = intent.getStringExtra("OrderNO");
        Name = intent.getStringExtra("Name");
        // With no URL passed, the site's home address and name are looked up from OrderNO; a null
        // OrderNO leaves both unchanged.
        if(Url == null || Url == "")
            get_name_homepage(OrderNO ,Name );
        // A missing URL or the "RETURN" marker reopens the URL saved in SystemConfig '02' at the
        // last exit; if several rows match, the loop keeps the last one.
        if(Url == null || Url.trim().equals("RETURN"))
        {
            sql = database.rawQuery(" select value from SystemConfig where id='02' ", null);
            if (sql.moveToFirst())
            {
                do
                {
                    Url = sql.getString(0);
                } while (sql.moveToNext());
            }    // 回主页
            homeaddress  = Url;
            if(Name==null )  Name = "";
            if(Name.equals("") && !Url.equals("")) Name = "最近访问网站";
            // With no saved URL, a bundled asset image is shown instead.
            if(Url.equals("")) Url = "file:///android_asset/第一步.jpg";
        }
        // The fragment swap is posted to mHandler, so it runs only after onCreate returns.
        loadHomeFragment();
        setTitle(Name);

        // This activity is the init listener; speech can be used only after onInit reports
        // success.
        tts = new TextToSpeech(this, this);
        myHashAlarm = new HashMap<>();
        // The completion callback fires only for utterances that carry an id, so every sentence is
        // spoken with this map; all sentences share one id.
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "end of wakeup message ID");
    }
    @Override
    protected void onDestroy() {
        // Releases the speech engine together with the activity.
        if(tts != null) tts.shutdown();
        super.onDestroy();
    }
    /**
     * Puts the favourite sites into the drawer's favourites submenu (item 1 of navMenu), most visited first;
     * item 1 is shown only when there are any. Serves the start and the return from FavourWebsActivity.
     */
    public static void loadFavourWebs(Context context)
    {
        int iconId;
        String iconName;
        SubMenu  mlike = navMenu.getItem(1).getSubMenu();
        // Clearing first lets the method be called again without duplicating entries.
        mlike.clear();
        navMenu.getItem(1).setVisible(false);
        Cursor sql = database.rawQuery("SELECT OrderNO,Name from FavourWebList order by visitTimes desc", null);  // 喜欢的网站
        if (sql.moveToFirst())
        {
            navMenu.getItem(1).setVisible(true);
            do
            {
                String OrderNO = sql.getString(0);
                String Name = sql.getString(1);
                // OrderNO 95 marks user-added favourites, which share one icon instead of a
                // per-site one.
                if(OrderNO.equals("95"))
                {
                    iconName = "imgme";
                }
                else
                {
                    iconName = "img" + OrderNO;
                }
                iconId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                // Items are added in query order, so the most visited favourite comes first.
                mlike.add(0, Integer.parseInt(OrderNO), 0, Name).setIcon(iconId).setCheckable(true);
            } while (sql.moveToNext());
        }
        sql.close();
    }
    public void setActionBarTitle(String Name) {
        setTitle(Name);
    }
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The listener is attached only on success; otherwise only the first sentence of a
            // page is spoken and nothing chains after it.
            tts.setOnUtteranceCompletedListener(this);

        } else {
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }
    @Override
    public void onUtteranceCompleted(String s) {
        Log.i(TAG, s);

        // The fragment is looked up again on each call because the frame may have been given a new
        // HomeFragment since reading began.
        FragmentManager fm = getSupportFragmentManager();
        HomeFragment fragment2 = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment2.getView();
        playbutton = (LinearLayout) view.findViewById(R.id.playbutton);
        readduration = (TextView) view.findViewById(R.id.ReadDuration);

        // The index and the sentence display change on the UI thread, where play, pause and the
        // step buttons also change them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reading ends after the last sentence or when paused; with three sentences, wordi
                // is 3 after the third finishes and nothing more is queued.
                if ((wordi >= 0) && (wordi < words.size()) && !StopFlag)
                {

                    readduration.setText(words.get(wordi));
                    tts.speak(words.get(wordi), TextToSpeech.QUEUE_ADD, myHashAlarm);
                    wordi++;
                }
            }
        });
    }

    /**
     * Creates the tracker on first use and returns the same one afterwards; synchronized so two
     * first calls do not create two.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }
    public void get_name_homepage(String OrderNO, String Name)
    {
        // A null OrderNO skips both the lookup and the visit count.
        if (OrderNO == null) return;
        // Entries numbered 95 are told apart only by name, so they are looked up in favourweblist
        // by OrderNO and Name; other numbers map to one WebList row.
        if (OrderNO.equals("95"))
        {
            Cursor cursor = database.rawQuery(" select Name,Url from favourweblist where OrderNO=? and Name=?", new String[]{OrderNO, String.valueOf(Name)});
            if (cursor.moveToFirst())
            {
                // For a 95 entry the stored name always replaces Name; for other sites Name is
                // filled from WebList only while it is empty.
                MainActivity.Name = cursor.getString(0);
                homeaddress = cursor.getString(1);
            }
            cursor.close();
        }
        else
        {
            Cursor cursor = database.rawQuery(" select Name,Url from WebList where OrderNO=? ", new String[]{OrderNO});
            if (cursor.moveToFirst())
            {
                if (MainActivity.Name != null && MainActivity.Name.equals(""))
                    MainActivity.Name = cursor.getString(0);
                homeaddress = cursor.getString(1);
            }
            cursor.close();
        }
        // Counts a visit on the favourites row matching OrderNO and Name, whichever branch ran;
        // this count orders the favourites submenu in loadFavourWebs.
        database.execSQL(" update favourweblist set visittimes=visittimes+1 where OrderNO=? and Name=?", new Object[]{OrderNO, String.valueOf(Name)});
    }
    private void loadNavHeader() {
        MenuItem v = navigationView.getMenu().getItem(0);
        // Puts the menu_dot layout beside the first drawer item as its action view.
        v.setActionView(R.layout.menu_dot);
    }
    private void loadHomeFragment()
    {
        Runnable mPendingRunnable = new Runnable()
        {
            @Override
            public void run()
            {

                // Each call builds a fresh fragment, which replaces the old one in the frame.
                HomeFragment fragment = new HomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment,  CURRENT_TAG);
                // Allowing state loss lets the posted commit succeed even if it runs after the
                // activity has saved its state.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        if(mPendingRunnable != null) {
            // Posting defers the swap to a later pass of the main loop, after the current caller
            // has finished.
            mHandler.post(mPendingRunnable);
        }
        drawer.closeDrawers();
        // Makes onCreateOptionsMenu run again, so the action-bar menu is rebuilt for the new page.
        invalidateOptionsMenu();
    }

    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                //Check to see which item was being clicked and perform appropriate action
                if (item.getItemId() == R.id.SetFavourWebs) {
                    // Opens the favourites editor; its items are then taken out of the drawer by
                    // id, one per row in FavourWebList.
                    startActivity(new Intent(MainActivity.this, FavourWebsActivity.class));
                    drawer.closeDrawers();
                    mTracker.setScreenName("中国新闻网 喜欢的网站设置");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    // 移除菜单中喜欢的网站
                    sql = database.rawQuery("SELECT OrderNO,Name from FavourWebList order by visitTimes desc", null);
                    if (sql.moveToFirst())
                    {
                        SubMenu mlike = navMenu.getItem(1).getSubMenu();
                        do
                        {
                            // removeItem works by item id, which is the favourite's OrderNO as set
                            // in loadFavourWebs.
                            mlike.removeItem(Integer.parseInt(sql.getString(0)));
                        } while (sql.moveToNext());
                    }
                    sql.close();

                 } else {
                    // Load the selected site into the home fragment
                    menuitem = item;
                    // Reverses the id mapping used when the menu was built: the item id is the
                    // site's OrderNO.
                    OrderNO = Integer.toString(item.getItemId());
                    Name = item.getTitle().toString();
                    get_name_homepage(OrderNO,Name);
                    setTitle(Name);
                    // Stops any reading of the old page before switching sites.
                    StopFlag = true;
                    if (tts != null) tts.stop();
                    // If get_name_homepage finds no row, homeaddress keeps its earlier value and
                    // that page is loaded again.
                    Url = homeaddress;
                    loadHomeFragment();
                    DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    layout.closeDrawer(GravityCompat.START);
                }
                return true;
            }
        });

        // Initializing Drawer Layout and ActionBarToggle
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Set on every close of the drawer.
                drawer_closed = true;
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessay or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        }
        super.onBackPressed();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and the page stays as it is.
        if (keyCode == KeyEvent.KEYCODE_BACK && layout.isDrawerOpen(GravityCompat.START)) {
            layout.closeDrawer(GravityCompat.START);
            return true;
        }
        FragmentManager fm = getSupportFragmentManager();
        HomeFragment fragment = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment.getView();
        // The code below expects the HomeFragment and its view to exist when back is pressed.
        final WebView mywebview = (WebView) view.findViewById(R.id.mywebview);      // 按返回键时，检查是否有上页
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Check if we to back or not
            if (mywebview.canGoBack() && !homeaddress.equals(mywebview.getUrl().toString()) && !mywebview.getUrl().equals(lastwebaddress))   // 上页，但不是主页
            {
                mywebview.goBack();   //回网站之上页
                return true;
            }
            else
            { // 网站第一页再返回，退出程序
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // If this activity is the only one in the top task, back becomes a two-press exit;
                // otherwise it just finishes this screen.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
                if (runningTaskInfos.get(0).numActivities == 1 &&
                        runningTaskInfos.get(0).topActivity.getClassName().equals(getClass().getName())) {
                    // A first press, or one more than 2000 ms after the last toast, shows a toast
                    // and records the time; for example, presses at 0 ms and 1500 ms exit, while a
                    // second press at 2500 ms shows the toast again.
                    if (System.currentTimeMillis() - exitTime > 2000) {
                        Toast.makeText(getApplicationContext(), "按下一次退出", Toast.LENGTH_SHORT).show();
                        exitTime = System.currentTimeMillis();
                    } else {
                        // Before the process ends, the current URL is saved to '02' and the site
                        // number to '03', and onCreate reopens them on the next launch.
                        lastwebaddress = mywebview.getUrl().toString();
                        database.execSQL("update SystemConfig set Value=? where ID='02'", new Object[]{lastwebaddress});
                        database.execSQL("update SystemConfig set Value=? where ID='03'", new Object[]{String.valueOf(OrderNO)});
                        StopFlag = true;
                        if(tts != null)  tts.stop();
                        this.finishAffinity();
                        System.exit(0);
                    }
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 右边的选项菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both branches return true, so the menu is shown, and it is empty unless navItemIndex is
        // 0.
        if (navItemIndex == 0) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
            return true;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    public void about_click( MenuItem item)
    {
        startActivity(new Intent(this, AboutUsActivity.class));
        drawer.closeDrawers();
        mTracker.setScreenName("中国新闻网 说明");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void setup_click(MenuItem item)
    {
        startActivity(new Intent(this, SetupActivity.class));
        drawer.closeDrawers();
        mTracker.setScreenName("中国新闻网 说明");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void download_pro(MenuItem item)
    {
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher")));
        mTracker.setScreenName("中国新闻网 安装其它应用");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void save_page_click(MenuItem item)
    {
        FragmentManager fm  = getSupportFragmentManager();
        HomeFragment fragment = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment.getView();
        final WebView mywebview = (WebView) view.findViewById(R.id.mywebview);
        NewUrl = mywebview.getUrl();
        // Single quotes are removed from the title before it is stored.
        ShareTitle = mywebview.getTitle().replace("'","");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        currentDateTimeString   =  sdf.format(curDate);
        // Toggles the bookmark: a page already saved under this URL is deleted, any other page is
        // inserted.
        Cursor recCursor = database.rawQuery(" select 1 from BookMark where url=?", new String[]{NewUrl.trim()});
        if(recCursor.moveToFirst())
        {
            database.execSQL(" Delete from BookMark where trim(Url)=?", new Object[]{NewUrl.trim()});
            Toast.makeText(getApplicationContext(), "本收藏已删除", Toast.LENGTH_SHORT).show();
            mTracker.setScreenName("中国新闻网 本收藏已删除" + NewUrl.trim());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        else
        {
            // String.valueOf stores the text "null" when Name is null.
            database.execSQL("insert into BookMark(OrderNO,Name,ShareTitle,Url,ShareDateTime) values(?,?,?,?,?)", new Object[]{OrderNO, String.valueOf(Name), ShareTitle, NewUrl.trim(), currentDateTimeString});
            Toast.makeText(getApplicationContext(), "已收藏", Toast.LENGTH_SHORT).show();
            mTracker.setScreenName("中国新闻网 已收藏 " + NewUrl.trim());
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        recCursor.close();
    }
    public void bookmarks_click(MenuItem item) {
        StopFlag = true;

        if(tts != null)  tts.stop();
        startActivity(new Intent(this, BookmarksActivity.class));
        drawer.closeDrawers();
        mTracker.setScreenName("中国新闻网 打开收藏夹 ");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void exit_click(MenuItem item)
    {
        FragmentManager fm = getSupportFragmentManager();
        HomeFragment fragment2 = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment2.getView();
        final WebView mywebview = (WebView) view.findViewById(R.id.mywebview);
        // Saves the same exit state as the double back press, then closes the shared database
        // before the process ends.
        lastwebaddress = mywebview.getUrl().toString();
        database.execSQL("update SystemConfig set Value=? where ID='02'", new Object[]{lastwebaddress});
        database.execSQL("update SystemConfig set Value=? where ID='03'", new Object[]{String.valueOf(OrderNO)});
        database.close();
        StopFlag = true;
        if(tts != null)  tts.stop();
        this.finishAffinity();
        System.exit(0);
    }
    public void open_web(MenuItem item)
    {
        FragmentManager fm  = getSupportFragmentManager();
        HomeFragment fragment = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment.getView();
        final WebView mywebview = (WebView) view.findViewById(R.id.mywebview);
        // The current page is handed to whatever app handles ACTION_VIEW for its URL.
        Uri uri = Uri.parse(mywebview.getUrl().toString());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        mTracker.setScreenName("中国新闻网 浏览器打开");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void refresh_page(MenuItem item)
    {
        FragmentManager fm  = getSupportFragmentManager();
        HomeFragment fragment = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment.getView();
        final WebView mywebview = (WebView) view.findViewById(R.id.mywebview);
        // Reloads by loading the current URL again.
        mywebview.loadUrl(mywebview.getUrl().toString());
        mTracker.setScreenName("中国新闻网 刷新");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    public void share_page(MenuItem item)
    {
        FragmentManager fm  = getSupportFragmentManager();
        HomeFragment fragment = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment.getView();
        final WebView mywebview = (WebView) view.findViewById(R.id.mywebview);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "中国新闻网");
        // The shared text is the app name, the page title, two spaces, the URL and a closing line
        // that links to the app.
        String pageTitle = mywebview.getTitle() + "  ";
        Send_Text = "中国新闻网\n"+ pageTitle + mywebview.getUrl().toString()+"\n\n发送：中国新闻网https://play.google.com/store/apps/details?id=com.calvolin.wwwspeakchina";
        intent.putExtra(Intent.EXTRA_TEXT,Send_Text);
        startActivity(Intent.createChooser(intent,"分享到"));
        mTracker.setScreenName("中国新闻网 分享" + mywebview.getUrl().toString() );
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void speak_page_click(MenuItem item)
    {
        // Stops reading of any earlier page before a new one starts.
        if(tts != null) tts.stop();
        FragmentManager fm = getSupportFragmentManager();
        HomeFragment fragment = (HomeFragment) fm.findFragmentById(R.id.frame);
        View view = fragment.getView();

        playbutton = (LinearLayout) view.findViewById(R.id.playbutton);
        readduration = (TextView) view.findViewById(R.id.ReadDuration);
        final WebView mywebview = (WebView) view.findViewById(R.id.mywebview);
        // The URL is read here on the UI thread, since WebView calls belong there; LongOperation
        // reads it from this field.
        speak_url = mywebview.getUrl().toString();   //让线程获得网址
        // A new list drops the previous page's sentences; LongOperation fills it.
        words = new ArrayList<String>();             //建立分词数组
        wordi = 0;

        // StopFlag is cleared after execute returns, but onPostExecute runs later on the UI thread
        // and so still sees false and starts speaking.
        new  LongOperation().execute("");
        StopFlag = false;
        playbutton.setVisibility(View.VISIBLE);
        readduration.setVisibility(View.VISIBLE);
        mTracker.setScreenName("中国新闻网打开朗读功能");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
     }
     public void play(View v)
     {
         // Acts only from a stopped state, so a tap while speaking queues no duplicate sentence.
         // A page without text leaves nothing in range to speak.
         if (StopFlag && (wordi >= 0) && (wordi < words.size())) {
             StopFlag = false;
             tts.speak(words.get(wordi), TextToSpeech.QUEUE_ADD, myHashAlarm);
             wordi++;
         }
   }
   public void pause(View v)
   {
        // While speaking, wordi is one past the current sentence. Stepping it back makes
        // play() repeat the interrupted sentence instead of skipping it; once stopped, wordi is
        // already on the sentence to play.
        if(!StopFlag) wordi--;
        StopFlag = true;
        if(tts != null) {
            tts.stop();
        }
    }
    public void forward(View v)
    {

        // Undoes the one-past offset while speech runs, then steps ahead; if sentence 2 is being
        // heard (wordi 3), the result is 3, shown but not spoken until play.
        if(!StopFlag) wordi--;
        StopFlag = true;
        if(tts != null)  tts.stop();
        wordi++;
        if(wordi>=words.size())
        {
            // Past the end the index is restored, so it stays on the last sentence.
            Toast.makeText(getBaseContext(),"已经是最后一句！", Toast.LENGTH_SHORT).show();
            wordi--;
        }
        else
            readduration.setText(words.get(wordi));
    }
    public void backforward(View v){
        // If sentence 2 is being heard (wordi 3), the offset correction gives 2 and the step gives
        // 1; below 0 it is held at 0.
        if(!StopFlag) wordi--;
        StopFlag = true;
        if(tts != null)  tts.stop();
        wordi--;
        if(wordi < 0)
        {
            Toast.makeText(getBaseContext(), "已经是第一句！", Toast.LENGTH_SHORT).show();
            wordi = 0;
        }
        else readduration.setText(words.get(wordi));
    }
    public void read_begin(View v)
    {
        StopFlag = true;
        if(tts != null ) tts.stop();
        // Rewinds to the first sentence and shows it if the page has any text.
        wordi = 0;
        if(wordi < words.size()) readduration.setText(words.get(wordi));
   }
    public void read_close(View v)
    {
        StopFlag = true;
        super.onPause();
        if(tts != null)  tts.stop();
        // Hides the reading controls; words and wordi are left as they were.
        playbutton.setVisibility(View.GONE);
        readduration.setVisibility(View.GONE);
    }

    /**
     * Fetches and parses the page off the UI thread, then splits and starts speaking on the UI
     * thread in onPostExecute.
     */
    private class LongOperation extends AsyncTask<String, Void, String>
    {
        protected void onPreExecute()
        {
        }                                 // in UI thread;  call first,
        @Override
        protected String doInBackground(String... params)
        {
            String TextSource = "";
            try
            {
                // Jsoup downloads and parses the URL; only paragraph elements are read, and their
                // text is joined with no separator.
                Document doc = Jsoup.connect(speak_url).get();
                Elements links = doc.select("p");
                for (Element link : links)
                    TextSource=TextSource+link.text();
            }
            catch (Exception e)
            {
                // Any failure leaves the text empty, so no sentences are built and nothing is
                // spoken.
                e.printStackTrace();
            }
            speak_text = TextSource;

            return TextSource;
        }//  call second after onPreExecute
        protected void onPostExecute(String result)
        {
            wordi = 0;
            speak_text = result;
            // Speed and pitch are kept as tenths: "10" gives 1.0, the engine's normal rate, "15"
            // gives 1.5; with no row, 10 is used.
            sql = database.rawQuery(" select value from SystemConfig where id='06'", null);   // 设置话速
            if (sql.moveToFirst())
            {
                speak_speed = sql.getString(0);
            }
            else speak_speed   = "10";
            sql.close();
            sql = database.rawQuery(" select value from SystemConfig where id='07'", null);   // 设置声调
            if (sql.moveToFirst())
            {
                speak_pitch = sql.getString(0);
            }
            else speak_pitch = "10";
            sql.close();
            sql = database.rawQuery(" select value from SystemConfig where id='08'", null);   // 设置语言
            if (sql.moveToFirst())
            {
                speak_language = sql.getString(0).trim();
            }
            else speak_language  = "普通话";
            sql.close();
            tts.setSpeechRate(Float.valueOf(speak_speed)/10f);
            tts.setPitch(Float.valueOf(speak_pitch)/10f);
            // The language setting picks the locale and the sentence delimiters: the 普通话 and 粵語
            // settings split on Chinese full stops and exclamation marks, the English ones on
            // periods and Chinese full stops. Any other value keeps the previous locale and
            // delimiters.
            if(speak_language.equals("普通话") )   //普通话
            {
                tts.setLanguage(new Locale("zh"));
                segments = "。！!";
            }
            if(speak_language.equals("粵語") )   //粵語
            {
                tts.setLanguage(new Locale("yue", "HK"));
                segments = "。！!";
            }
            if(speak_language.equals("English US"))      //English
            {
                tts.setLanguage(new Locale("en", "us"));
                segments  = ".。";
            }
            if(speak_language.equals("English UK"))      //English
            {
                tts.setLanguage(new Locale("en", "GB"));
                segments  = ".。";
            }
            // With returnDelims true, each delimiter comes back as its own one-character token, so
            // it can be attached to the text before it.
            StringTokenizer st = new StringTokenizer(speak_text, segments, true);
            String Temp = "";
            while (st.hasMoreTokens()) {
                // Each token, text or delimiter, takes a new number from uttCount.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(uttCount++));
                String tk =  st.nextToken();
                // Text tokens hold no delimiter characters, so only delimiters match. "你好。再见！谢谢"
                // gives the tokens 你好, 。, 再见, ！, 谢谢 and the sentences 你好。 and 再见！; a repeated
                // delimiter such as ！！ makes the second ！ a sentence of its own.
                if(segments.toLowerCase().contains(tk.toLowerCase()))
                {
                    tk = Temp + tk;
                    words.add(tk);
                    Temp = "";
                }
                else
                {
                    Temp = tk;
                }
            }
            // Text after the last delimiter, 谢谢 in that example, becomes the final sentence.
            if(Temp != "")
            {
                words.add(Temp);
            }
            // Only the first sentence is started here; the rest follow from onUtteranceCompleted.
            // With no text, or once reading was stopped, nothing is spoken.
            if(wordi<words.size() && !StopFlag)
            {
                tts.speak(words.get(wordi), TextToSpeech.QUEUE_ADD, myHashAlarm);
                readduration.setText(words.get(wordi));
                wordi++;
            }

        }//UI thread,  call third
        protected void onProgressUpdate(Void... values)
        {
        }                             // UI thread, call manually
    }

}
