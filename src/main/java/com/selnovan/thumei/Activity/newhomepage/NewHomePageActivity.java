/*
 * Runs the app's home screen: it shows a loading dialog, fetches a hot list and then an index from
 * the video API, decrypts each reply with AesUtils, and turns the categories into one tab fragment
 * each inside the ViewPager. When the hplunbonative switch is on, the list request waits for an
 * InMobi native ad answer or an eight-second timeout, whichever comes first. All HTTP calls run on
 * OkHttp threads and return to the main thread through runOnUiThread or the shared Handler before
 * touching views, and most retry once against a fallback host. Alongside this it checks for app
 * updates, downloads and installs the APK, logs in a visitor when nobody is logged in, shows a
 * banner in onResume, and writes the ad ids and switches from the index reply to PrefsHelper on
 * destroy.
 */
package com.selnovan.thumei.Activity.newhomepage;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovan.thumei.R;
import com.selnovan.thumei.Activity.HomePage.Bean.AdItem;
import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Activity.HomePage.adapter.HomePagePagerAdapter;
import com.selnovan.thumei.Activity.mine.PersonActivity;
import com.selnovan.thumei.Activity.mine.activity.SuperStarActivity;
import com.selnovan.thumei.Activity.mine.bean.UserInfo;
import com.selnovan.thumei.Activity.newhomepage.fragment.HotListFragment;
import com.selnovan.thumei.Activity.newhomepage.fragment.NormalFragment;
import com.selnovan.thumei.Activity.newhomepage.bean.AdPositionOnOff;
import com.selnovan.thumei.Activity.newhomepage.bean.NewType;
import com.selnovan.thumei.Activity.newhomepage.popup.CustomPopupWindow;
import com.selnovan.thumei.Activity.newhomepage.dialog.LoadingDialog;
import com.selnovan.thumei.Activity.qr.QrScan;
import com.selnovan.thumei.Activity.qr.ResultHandler;
import com.selnovan.thumei.Activity.qr.ShowQRActivity;
import com.selnovan.thumei.Application.Bean.VersionModel;
import com.selnovan.thumei.Application.DuskyApplication;
import com.selnovan.thumei.Source.advertisement.Task;
import com.selnovan.thumei.util.AesUtils;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.GsonUtils;
import com.selnovan.thumei.util.MovieJsonParser;
import com.selnovan.thumei.util.StoragePaths;
import com.selnovan.thumei.util.ReceiverConstants;
import com.selnovan.thumei.util.PrefsHelper;
import com.selnovan.thumei.adapter.FabAdapter;
import com.selnovan.thumei.bean.FabItem;
import com.flurry.android.FlurryAgent;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiNative;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the popup builders' view listener, the download dialog's callback and the
 * category adapter's item listener, so popup wiring and tab switching all come back into this
 * activity.
 */
public class NewHomePageActivity extends AppCompatActivity implements CustomPopupWindow.OnViewCreatedListener,
        LoadingDialog.Callback, FabAdapter.ItemClickListener {
    LinearLayout errorLayout;
    Button reloadButton;
    LoadingDialog downloadDialog;
    private ProgressDialog loadingDialog;

    FragmentManager fragmentManager;

    ImageView userImage;
    ViewPager viewPager;
    TabLayout tabLayout;
    TextView starText;
    RelativeLayout adContainer;
    private AdPositionOnOff adPositionConfig;
    Map<String, List<Movie>> movieMap;
    VersionModel versionInfo;
    private DuskyApplication app;
    /**
     * Main-thread handler that downloadApk posts to from its OkHttp thread. 357 carries the
     * percent in arg1, 354 carries the saved file path in obj, and 356 reports a failed download.
     * scheduleTimeout also posts its delayed check here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 354:
                    // Closes the timed update event that was started when the user confirmed the
                    // update in showUpdateDialog.
                    FlurryAgent.endTimedEvent("更新APP时间");
                    downloadDialog.dismiss();
                    String path = (String) msg.obj;
                    installApk(path);
                    // The home screen closes right after the installer is launched, so the user
                    // returns to the installer rather than to this screen.
                    finish();
                    break;

                case 357:
                    // arg1 holds the whole-number percent computed in downloadApk, shown both as
                    // text and as the bar position.
                    downloadDialog.setProgressText(String.valueOf(msg.arg1));
                    downloadDialog.setProgress(msg.arg1);
                    break;
                case 356:
                    Map<String, String> map1 = new HashMap<>();
                    map1.put("appname", getString(R.string.app_name));
                    FlurryAgent.logEvent("更新失败", map1);
                    AppUtils.showToast(getString(R.string.update_error3));
                    downloadDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Request code for the storage and location permission request; a grant leads straight into
     * checkUpdate.
     */
    private static final int REQUEST_UPDATE = 1111;
    /**
     * Request code for the camera permission asked for by the scan row of the mine/QR popup; a
     * grant starts scanQr.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2541;
    /**
     * Time of the last back press that showed the exit toast; onKeyDown compares against it for
     * the two-second double-press exit.
     */
    private long lastBackPressTime = 0;
    TextView typeText;
    private TextView popupTypeText;
    private boolean dataEnabled = true;
    private CustomPopupWindow mineQrPopup, typePopup;
    private OkHttpClient httpClient;
    private boolean hasCache = false;
    /**
     * setupTabs stores 2 for every category name it sees.
     */
    Map<String, Integer> tabCounts = new HashMap<>();
    List<Fragment> fragments = new ArrayList<>();

    /**
     * Filled by loadCategory with at most five entries from the list reply, and handed to the
     * hot-list fragment.
     */
    List<Task> tasks = new ArrayList<>(); //轮播数据
    List<String> tabNames = new ArrayList<>(); //top标签数据
    /**
     * Filled by loadIndex with at most three entries built from the index banners, and handed to
     * the hot-list fragment together with tasks.
     */
    List<Movie> movies = new ArrayList<>();
    /**
     * True from the start of loadCategory until loadIndex gets any response or either chain fails
     * for good; the reload button calls loadData only while this is false.
     */
    private boolean requesting = false;
    private List<NewType> newTypes = new ArrayList<>();
    private FabAdapter typeAdapter;
    private List<FabItem> fabItems = new ArrayList<>();
    /**
     * Native ad items are offered on the main thread by the ad callback, and setupTabs polls one
     * for the hot tab; poll yields null when no ad arrived.
     */
    BlockingQueue<AdItem> adQueue = new LinkedBlockingQueue<>();
    private Map<AdItem, InMobiNative> adNativeMap = new HashMap<>();

    InMobiNative nativeAd;
    /**
     * 广告ID
     */
    private String adKey, bannerId, interstitialId, nativeId;
    private InMobiBanner bannerAd;
    private int bannerClicks = 0;
    private Random random;
    private ImageView closeButton;
    /**
     * Reset by loadData on every load. Whichever comes first of ad success, ad failure or the
     * timeout sets it and starts the list request, so the request is made once per load.
     */
    private boolean requestStarted = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_home_page);
        fragmentManager = getSupportFragmentManager();

        // Ten placeholder entries with the same type text and empty image urls.
        for (int i = 0; i < 10; i++) {
            FabItem fabItem = new FabItem();
            fabItem.type = "历史";
            fabItem.imgurl = "";
            fabItems.add(fabItem);
        }
        app = (DuskyApplication) getApplication();
        // initViews must run first: loadData uses loadingDialog and the retry paths, and
        // bindListeners attaches to views it looks up.
        initViews();
        loadData();
        bindListeners();
        // Starts the permission flow, which in turn leads to the update check.
        checkPermissions();
        Log.w("diss", "测试warnlog");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_UPDATE:
                // Only the first result is checked; for REQUEST_UPDATE that is the storage
                // permission, since the requested array lists storage before location.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkUpdate("http://videoapi.example/api2/appupdate");
                } else {
                    AppUtils.showToast(getString(R.string.homepage_writepermission));
                }
                break;
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scanQr();
                } else {
                    AppUtils.showToast(getString(R.string.homepage_carmerapermission));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10,000 ms shows the toast and records the time; a second press
            // at 11,500 ms is within 2,000 ms and finishes the activity, while one at 12,500 ms
            // shows the toast again and starts a new window.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(NewHomePageActivity.this, getString(R.string.homepage_tuichu), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                FlurryAgent.endTimedEvent("APP持续打开时间");
                finish();
            }
            // Returning true consumes every back press, so the default handling never closes the
            // activity; only the double press does.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ddm", "onResume");
        // When the backintresi switch is stored as true, an interstitial is shown through the
        // application object on every resume.
        if (PrefsHelper.getBoolean("backintresi")) {
            app.showInterstitial();
        }

        // Removing the previous banner and close icon before loadBanner adds new ones keeps
        // repeated resumes from stacking views in the container.
        clearAdViews();
        if (PrefsHelper.getBoolean("hpbanner")) {
            loadBanner();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ddm", "onPause");
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.i("ddm", "onPostCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the ad ids and switches from the latest index reply, so the next launch reads
        // them in loadData, loadNativeAd, loadBanner and onResume.
        saveAdConfig(adPositionConfig);
        // When no login is recorded, the stored identity values are reset: empty strings and a
        // token id of -1.
        if (!PrefsHelper.isLogin()) {
            PrefsHelper.setLogin(false);
            PrefsHelper.putString("NICKNAME", "");
            PrefsHelper.putInt("TOKENID", -1);
            PrefsHelper.putString("TOKEN", "");
            PrefsHelper.putString("USERNAME", "");
        }
    }

    /**
     * Not calling super keeps the fragment manager's state out of the bundle, so a recreated
     * activity starts without restored fragments and onCreate fetches and builds the tabs again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    /**
     * 初始化控件 init
     */
    private void initViews() {
        Map<String, String> map = new HashMap<>();
        map.put("appname", getString(R.string.app_name));
        // Starts two timed events: the open-time event ends on the double-back exit, and the API
        // fetch event ends when the index data is shown.
        FlurryAgent.logEvent("APP持续打开时间", map, true);
        FlurryAgent.logEvent("API拉取时间", map, true);
        /*** 请求网络客户端 */
        httpClient = new OkHttpClient();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.homepage_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown at once and dismissed by every success and failure path;
        // scheduleTimeout uses isShowing to tell whether data has arrived yet.
        loadingDialog.show();
        downloadDialog = new LoadingDialog(this);
        downloadDialog.setCallback(NewHomePageActivity.this);
        errorLayout = (LinearLayout) findViewById(R.id.err);
        reloadButton = (Button) findViewById(R.id.reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload clears the dialog before starting a new load, and the requesting check
                // keeps a second chain from starting while one is still running.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!requesting) {
                    loadData();
                }
            }
        });
        userImage = (ImageView) findViewById(R.id.new_user_img);
        typeText = (TextView) findViewById(R.id.text_type);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        starText = (TextView) findViewById(R.id.new_star_txt);
        adContainer = (RelativeLayout) findViewById(R.id.ad_rel);
    }

    private void loadData() {
        // With native ads on the hot tab switched on, the list request is deferred to the ad
        // callbacks or the timeout; otherwise it starts immediately.
        if (PrefsHelper.getBoolean("hplunbonative")) {
            // Each load, a reload too, lets the ad answer or the timeout request the list once.
            requestStarted = false;
            scheduleTimeout();
            loadNativeAd();
        } else {
            loadCategory("http://videoapi.example/api2/list", "热门");
        }

        // The visitor login runs in parallel with the list and index requests and shares only the
        // loading dialog with them.
        if (!PrefsHelper.isLogin()) {
            loginVisitor("http://videoapi.example/api2/login-visitor");
        }
    }

    private void bindListeners() {
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mine/QR popup under the avatar; its rows are wired in onViewCreated.
                showMineQrPopup(v);
            }
        });
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category popup; picking a category comes back through onItemClick.
                showUpPop(v);
            }
        });
        starText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("appname", getString(R.string.app_name));
                FlurryAgent.logEvent("明星页面", map);
                startActivity(new Intent(NewHomePageActivity.this, SuperStarActivity.class));
            }
        });
    }

    /**
     * Step one of the load chain. It sends a signed request for page 1 of the given category.
     * Success fills tasks and then calls loadIndex on the main thread, a network failure on the
     * primary host retries once on the fallback host, and any other failure shows the error
     * layout.
     */
    private void loadCategory(final String url, final String category) {
        requesting = true;

        // A new client is built for this call instead of using the httpClient field.
        OkHttpClient httpClient = new OkHttpClient();
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("page", "1");
        Request request = AppUtils.buildSignedRequest(this, url, params);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the primary-host request retries; when the fallback also fails, the
                        // chain ends with the error layout and requesting is cleared.
                        if (url.equals("http://videoapi.example/api2/list")) {
                            loadCategory("http://api2.videoapi.example/api2/list", "热门");
                        } else {
                            requesting = false;
                            loadingDialog.dismiss();
                            showError(true);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the OkHttp thread before the status is checked, because
                // string() blocks on network reads.
                String rawData = response.body().string();
                // One failure runnable serves both the HTTP 500 case and an empty parsed list.
                final Runnable failure = new Runnable() {
                    @Override
                    public void run() {
                        requesting = false;
                        loadingDialog.dismiss();
                        showError(true);
                    }
                };
                if (response.code() == 500) {
                    runOnUiThread(failure);
                } else {
                    String decryptedData = AesUtils.decrypt(rawData).trim();
                    List<Movie> items = MovieJsonParser.parseMovies(decryptedData);
                    if (items.size() != 0) {
                        // tasks is emptied before refilling, so a reload replaces the carousel
                        // data instead of appending to it.
                        tasks.clear();
                        Random random = new Random();
                        // Takes at most five items: a list of 8 gives 5 tasks, a list of 3 gives
                        // 3.
                        if (items.size() >= 5) {
                            for (int i = 0; i < 5; i++) {
                                // The score is random and not taken from the reply. nextInt(5)+5
                                // gives 5 to 9 and nextInt(9) gives 0 to 8, so a draw of 7 and 3
                                // yields "7.3"; the possible range is 5.0 to 9.8.
                                final int scoreWhole = random.nextInt(5) + 5;
                                final int scoreTenth = random.nextInt(9);
                                Task task = new Task();
                                task.setCover(items.get(i).iconurl);
                                task.setMsg(items.get(i).actors);
                                task.setId(String.valueOf(items.get(i)._id));
                                task.setTitle(items.get(i).title);
                                task.setPinfen(String.valueOf(scoreWhole) + "." + String.valueOf(scoreTenth));
                                tasks.add(task);
                            }
                        } else {
                            for (int i = 0; i < items.size(); i++) {
                                final int scoreWhole = random.nextInt(5) + 5;
                                final int scoreTenth = random.nextInt(9);
                                Task task = new Task();
                                task.setCover(items.get(i).iconurl);
                                task.setMsg(items.get(i).actors);
                                task.setId(String.valueOf(items.get(i)._id));
                                task.setTitle(items.get(i).title);
                                task.setPinfen(String.valueOf(scoreWhole) + "." + String.valueOf(scoreTenth));
                                tasks.add(task);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Step two of the chain, started on the main thread only after
                                // tasks is ready.
                                loadIndex("http://videoapi.example/api2/index");
                            }
                        });
                    } else {
                        runOnUiThread(failure);
                    }
                }
            }
        });
    }

    /**
     * Step two of the load chain. It fetches the index, reads the ad configuration, parses the
     * categories and banners, and then builds the tabs on the main thread. It retries once on the
     * fallback host, and any non-200 code or JSON error shows the error layout.
     */
    private void loadIndex(final String url) {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = AppUtils.buildSignedRequest(NewHomePageActivity.this, url, null);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals("http://videoapi.example/api2/index")) {
                            // The fallback failure also logs the exception message along with the
                            // app name before showing the error layout.
                            loadIndex("http://api2.videoapi.example/api2/index");
                        } else {
                            requesting = false;
                            Map<String, String> map = new HashMap<>();
                            map.put("indexapierror", exception.getMessage());
                            map.put("appname", getString(R.string.app_name));
                            FlurryAgent.logEvent("API拉取失败", map);
                            loadingDialog.dismiss();
                            showError(true);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Any HTTP response, including a 500, ends the request chain, so the reload button
                // works again.
                requesting = false;
                String rawData = response.body().string();
                if (response.code() == 500) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<>();
                            map.put("indexapierror", "500");
                            map.put("appname", getString(R.string.app_name));
                            FlurryAgent.logEvent("API拉取失败", map);
                            loadingDialog.dismiss();
                            showError(true);
                        }
                    });
                } else {
                    String decryptedData = AesUtils.decrypt(rawData).trim();
                    Log.i("ccf", "data:" + decryptedData);
                    try {
                        JSONObject jsonObject = new JSONObject(decryptedData);
                        // The reply wraps its payload: c is the status code and d holds the data.
                        // Any c other than 200 is thrown as a JSONException so that it shares the
                        // catch block's error path.
                        int recode = jsonObject.getInt("c");
                        if (recode == 200) {
                            /** 广告实体解析 */
                            JSONObject adObj = jsonObject.getJSONObject("d").getJSONObject("ad");
                            Log.i("ccf", "ad:" + adObj.toString());
                            adKey = adObj.getString("key");
                            bannerId = adObj.getJSONObject("id").getString("banner");
                            interstitialId = adObj.getJSONObject("id").getString("intersi");
                            nativeId = adObj.getJSONObject("id").getString("native");
                            adPositionConfig = GsonUtils.fromJson(adObj.getJSONObject("on").toString(), AdPositionOnOff.class);
                            final Map<String, List<Movie>> map =
                                    MovieJsonParser.parseCategories(decryptedData);
                            // movieMap is replaced only by a non-empty result; setupTabs still
                            // receives the parsed map either way.
                            if (map.size() != 0) {
                                movieMap = map;
                            }
                            /** 解析tasks数据 */
                            List<Task> items = MovieJsonParser.parseBanners(decryptedData);
                            Random random = new Random();
                            // Takes at most three banners: 5 banners give 3 movies, 2 give 2. Each
                            // gets the same random 5.0 to 9.8 score as in loadCategory.
                            if (items.size() > 3) {
                                for (int i = 0; i < 3; i++) {
                                    final int scoreWhole = random.nextInt(5) + 5;
                                    final int scoreTenth = random.nextInt(9);
                                    Movie movie = new Movie();
                                    movie.iconurl = items.get(i).getCover();
                                    movie._id = Integer.valueOf(items.get(i).getId());
                                    movie.title = items.get(i).getTitle();
                                    movie.pingfen = String.valueOf(scoreWhole) + "." + String.valueOf(scoreTenth);
                                    movies.add(movie);
                                }
                            } else {
                                for (int i = 0; i < items.size(); i++) {
                                    final int scoreWhole = random.nextInt(5) + 5;
                                    final int scoreTenth = random.nextInt(9);
                                    Movie movie = new Movie();
                                    movie.iconurl = items.get(i).getCover();
                                    movie._id = Integer.valueOf(items.get(i).getId());
                                    movie.title = items.get(i).getTitle();
                                    movie.pingfen = String.valueOf(scoreWhole) + "." + String.valueOf(scoreTenth);
                                    movies.add(movie);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FlurryAgent.endTimedEvent("API拉取时间");
                                    loadingDialog.dismiss();
                                    showError(false);
                                    // Hides the error layout and builds the tabs only after the
                                    // loading dialog is gone, all on the main thread.
                                    setupTabs(map, "热门");
                                }
                            });

                        } else {
                            throw new JSONException("c: " + recode);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                showError(true);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the tab data from the category map. The hot category goes first, and each tab gets a
     * NewType with its first movie's icon for the category popup. Tab 0 becomes a HotListFragment
     * and every other tab a NormalFragment, all held by one pager adapter.
     */
    private void setupTabs(Map<String, List<Movie>> map, String category) {
        for (String tabName : map.keySet()) {
            tabCounts.put(tabName, 2);
            // Inserting the hot category at index 0 puts it first whatever order the map's keys
            // come in; the other categories keep key order behind it.
            if (tabName.equals("热门")) {
                tabNames.add(0, tabName);
            } else {
                tabNames.add(tabName);
            }
        }
        for (int i = 0; i < tabNames.size(); i++) {
            NewType newType = new NewType();
            // Only the first entry is marked checked, matching the hot tab the pager opens on.
            if (i == 0) {
                newType.isCheck = true;
            }
            newType.type = tabNames.get(i);
            newType.url = map.get(tabNames.get(i)).get(0).iconurl;
            newTypes.add(newType);
        }
        fragmentManager.beginTransaction();
        for (int i = 0; i < tabNames.size(); i++) {
            if (i == 0) {
                // Only the hot tab receives the carousel tasks, the banner movies, the native ad
                // and one queued ad item; an empty queue passes null.
                HotListFragment fragment = HotListFragment.newInstance(map.get(tabNames.get(i)),
                        tasks, movies, tabNames.get(i), this, nativeAd, adQueue.poll());
                fragments.add(fragment);
            } else {
                NormalFragment fragment = NormalFragment.newInstance(map.get(tabNames.get(i)), tabNames.get(i), this);
                fragments.add(fragment);
            }
        }
        HomePagePagerAdapter adapter = new HomePagePagerAdapter(getSupportFragmentManager(), fragments, newTypes);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the tab count, so every fragment stays alive while the user
        // swipes between tabs.
        viewPager.setOffscreenPageLimit(newTypes.size());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the category label in step with swipes; onItemClick updates it for popup
                // picks.
                typeText.setText(tabNames.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Shows the error layout with a toast, or hides it; every failure path in the load chain calls
     * it with true.
     */
    private void showError(boolean isShow) {
        if (isShow) {
            errorLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.homepage_error3), Toast.LENGTH_SHORT).show();
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server whether a newer version exists. It retries once on the fallback host after a
     * network failure and shows the update dialog only when the reply says so. A 500, an empty
     * decrypt result or bad JSON ends it silently.
     */
    private void checkUpdate(final String url) {
        Map<String, String> map = new HashMap<>();
        map.put("appname", getString(R.string.app_name));
        FlurryAgent.logEvent("检查更新", map);
        // versionInfo is reset to an empty model before the request, and the reply replaces it
        // only on c == 200.
        versionInfo = new VersionModel();
        Request request = AppUtils.buildSignedRequest(this, url, null);
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                // A failure on the fallback host does nothing, so the user sees no error for the
                // update check.
                if (url.equals("http://videoapi.example/api2/appupdate")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkUpdate("http://api2.videoapi.example/api2/appupdate");
                        }
                    });
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.code() != 500) {
                    String rawData = response.body().string();
                    String decryptedData = AesUtils.decrypt(rawData);
                    if (!TextUtils.isEmpty(decryptedData)) {
                        Log.i("online", "check:" + decryptedData);
                        try {
                            JSONObject json = new JSONObject(decryptedData.trim());
                            int code = json.getInt("c");
                            if (code == 200) {
                                final JSONObject d = json.getJSONObject("d");
                                versionInfo = GsonUtils.fromJson(d.toString(), VersionModel.class);
                                // Only the exact string "yes" opens the dialog.
                                if (versionInfo.getUpdate().equals("yes")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUpdateDialog();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i("php", "==============:" + decryptedData);
                    }
                }
            }
        });
    }

    /**
     * 显示更新弹窗
     */
    private void showUpdateDialog() {

        // Shows the update prompt. Confirming chooses a path from the coercive field, and
        // cancelling only logs an event.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.homepage_update));
        builder.setMessage(getString(R.string.homepage_updatemsg));
        builder.setPositiveButton(getString(R.string.homepage_updateconfirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> map = new HashMap<>();
                map.put("appname", getString(R.string.app_name));
                FlurryAgent.logEvent("确定更新", map);
                FlurryAgent.logEvent("更新APP时间", map, true);
                if (versionInfo != null) {
                    // "1" downloads in-app with the progress dialog; "2" opens the url in a
                    // browser; any other value is broadcast locally.
                    if (versionInfo.getCoercive().equals("1")) {
                        downloadApk(versionInfo.getUrl());
                        downloadDialog.show();
                    } else if (versionInfo.getCoercive().equals("2")) {
                        Uri uri = Uri.parse(versionInfo.getUrl());
                        Intent intent = new Intent();
                        intent.setData(uri);
                        // Below Android N the stock browser is targeted explicitly; from N on, the
                        // plain VIEW intent lets the system choose.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            intent.setAction(Intent.ACTION_VIEW);
                            ComponentName cn = new ComponentName("com.android.browser",
                                    "com.android.browser.BrowserActivity");
                            intent.setComponent(cn);
                            // Without the stock browser, any browser opens the url.
                            if (intent.resolveActivity(getPackageManager()) == null) {
                                intent.setComponent(null);
                            }
                        } else {
                            intent.setAction(Intent.ACTION_VIEW);
                        }
                        startActivity(intent);
                    } else {
                        // The broadcast carries a CMD map with the update part, type and the whole
                        // VersionModel, sent through LocalBroadcastManager on
                        // ReceiverConstants.receiverTag for a receiver inside the app.
                        Intent intent = new Intent(ReceiverConstants.receiverTag);
                        HashMap<String, Object> cmdMap = new HashMap<>();
                        cmdMap.put("part", "Update");
                        cmdMap.put("type", "update");
                        cmdMap.put("VersionModel", versionInfo);
                        intent.putExtra("CMD", cmdMap);
                        LocalBroadcastManager.getInstance(NewHomePageActivity.this).sendBroadcast(intent);
                    }
                } else {
                    // Reached only when versionInfo is null.
                    showMessage(getString(R.string.homepage_error4));
                }
            }

        });
        builder.setNegativeButton(getString(R.string.homepage_updatecancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> map = new HashMap<>();
                map.put("appname", getString(R.string.app_name));
                FlurryAgent.logEvent("取消更新", map);
            }
        });
        AlertDialog updatedialog = builder.show();
        updatedialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back presses with a repeat count of 0 are reported as handled, so back never
                // dismisses the dialog; together with the disabled outside touch, only the two
                // buttons close it.
                return keyCode == KeyEvent.KEYCODE_BACK
                        && keyEvent.getRepeatCount() == 0;
            }
        });
        updatedialog.setCanceledOnTouchOutside(false);
    }

    public void showMessage(String message) {
        AppUtils.showToast(message);
    }

    @Override
    public void onViewCreated(View view, int layoutId) {
        switch (layoutId) {
            // Avatar popup: the mine row opens PersonActivity, the QR row shows the app's QR page,
            // and the scan row asks for the camera.
            case R.layout.new_mineqr_pop:
                LinearLayout minelin = (LinearLayout) view.findViewById(R.id.pop_mine_lin);
                minelin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mineQrPopup.dismiss();
                        startActivity(new Intent(NewHomePageActivity.this, PersonActivity.class));
                    }
                });
                LinearLayout qrlin = (LinearLayout) view.findViewById(R.id.pop_qr_lin);
                qrlin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NewHomePageActivity.this, ShowQRActivity.class);
                        // No version info before the update check answers: ShowQRActivity's default url.
                        if (versionInfo != null) {
                            intent.putExtra("codeurl", versionInfo.getUrl());
                        }
                        startActivity(intent);
                        mineQrPopup.dismiss();
                    }
                });
                LinearLayout scanlin = (LinearLayout) view.findViewById(R.id.pop_scan_lin);
                scanlin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mineQrPopup.dismiss();
                        // The scan itself starts from onRequestPermissionsResult once the camera
                        // permission is granted.
                        ActivityCompat.requestPermissions(NewHomePageActivity.this,
                                new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                });
                break;
            // Category popup: its label starts with the current category, and its list shows the
            // NewType entries built in setupTabs.
            case R.layout.test_fab_view:
                /**
                 * 测试类型沾窗
                 */
                popupTypeText = (TextView) view.findViewById(R.id.pop_type_txt);
                popupTypeText.setText(typeText.getText().toString());
                popupTypeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        typePopup.dismiss();
                    }
                });
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fab_recy_view);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                typeAdapter = new FabAdapter(this);
                // Item clicks from this list arrive in onItemClick, which relies on popupTypeText
                // having been set just above.
                typeAdapter.setOnItemClickListener(this);
                typeAdapter.setItems(newTypes);
                recyclerView.setAdapter(typeAdapter);
                break;
        }
    }

    /**
     * Only the index is used; the pager scrolls there with animation, and onPageSelected then
     * updates the label.
     */
    private void switchTab(String type, int index) {
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Only the storage permission is checked. If it is missing, storage and location are requested
     * together under REQUEST_UPDATE; otherwise the update check starts right away.
     */
    private void checkPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_UPDATE);
        } else {
            checkUpdate("http://videoapi.example/api2/appupdate");
        }
    }

    /**
     * downlodApk
     *
     * @param url
     */
    private void downloadApk(final String url) {
        Request request = new Request.Builder().url(url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                handler.sendEmptyMessage(356);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    inputStream = response.body().byteStream();
                    // A non-2xx status is thrown as an IOException, so it follows the same 356
                    // failure message as a read or write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long fileSize = response.body().contentLength();
                    float downloadSize = 0L;
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    // The file is named after the url's last path segment, and an existing file of
                    // that name is deleted so the new download replaces it.
                    File apkFile = new File(StoragePaths.downloadDir, fileNameFromUrl(url));
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    fos = new FileOutputStream(apkFile);
                    while ((len = bis.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                        downloadSize += len;
                        Message msg = new Message();
                        msg.what = 357;
                        // Percent of bytes so far over contentLength, sent after each chunk of up
                        // to 2,048 bytes; for example, 1,048,576 of 4,194,304 bytes gives 0.25 ×
                        // 100 = 25.
                        msg.arg1 = (int) (downloadSize / fileSize * 100.0f);
                        handler.sendMessage(msg);
                    }
                    fos.flush();
                    // The path message is sent only after the final flush, so the installer opens
                    // a fully written file.
                    Message msg = new Message();
                    msg.what = 354;
                    msg.obj = apkFile.getAbsolutePath();
                    handler.sendMessage(msg);

                } catch (IOException e) {
                    handler.sendEmptyMessage(356);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns the text after the last slash: "a/b/app.apk" gives "app.apk", a url without a slash
     * is returned whole, and a trailing slash gives an empty name.
     */
    private String fileNameFromUrl(String url) {
        String fileName;
        int lastSlash = url.lastIndexOf("/");
        if (lastSlash >= 0) {
            fileName = url.substring(lastSlash + 1, url.length());
        } else {
            fileName = url;
        }
        return fileName;
    }

    /**
     * 安装apk
     *
     * @param apkPath
     */
    private void installApk(String apkPath) {
        Intent intent = new Intent();
        File apkFile = new File(apkPath);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        // The new-task flag starts the installer in its own task, separate from this activity,
        // which finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, "tmeihu.com.empty.provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    public void showUpPop(View view) {
        // A new popup is built only when none is showing, so repeated taps don't stack popups.
        if (typePopup == null || !typePopup.isShowing()) {
            typePopup = new CustomPopupWindow.Builder(this).setContentViewId(R.layout.test_fab_view)
                    .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.AnimUp).setAlpha(0.5f).setOnViewCreatedListener(NewHomePageActivity.this).build();
            // The negative y offset lifts the popup over its anchor by its height minus 50 px, so
            // it opens upward over the label.
            typePopup.showAsDropDown(view, 0, -(typePopup.getHeight() - 50));
            // The label is hidden while the popup's own copy of it is shown, and the dismiss
            // listener restores it.
            typeText.setVisibility(View.INVISIBLE);
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    typeText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onItemClick(String type, int index) {
        typeText.setText(type);
        popupTypeText.setText(type);
        switchTab(type, index);
        if (typePopup != null) {
            typePopup.dismiss();
        }
    }

    /**
     * 点击用户图标显示popupwindow
     *
     * @param view
     */
    private void showMineQrPopup(View view) {
        // Same guard as showUpPop: a new avatar popup only when none is showing.
        if (mineQrPopup == null || !mineQrPopup.isShowing()) {
            mineQrPopup = new CustomPopupWindow.Builder(this).setContentViewId(R.layout.new_mineqr_pop)
                    .setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.AnimDown).setAlpha(1.0f).setOnViewCreatedListener(this).build();
            mineQrPopup.showAsDropDown(view);
        }
    }

    /**
     * 点击扫描本地QR
     */
    private void scanQr() {
        // Shows the scanned text as a toast, or an error toast when the result is empty.
        QrScan.getInstance().scan(NewHomePageActivity.this, new ResultHandler() {
            @Override
            public void handle(Context context, String text) {
                if (!TextUtils.isEmpty(text)) {
                    AppUtils.showToast(text);
                } else {
                    AppUtils.showToast(getString(R.string.homepage_error5));
                }
            }
        });
    }

    /**
     * Requests a visitor account. On c == 200 it stores the token id, token and nickname and marks
     * the user as logged in. A network failure retries once on the fallback host; a 500 or a
     * fallback failure only dismisses the loading dialog.
     */
    private void loginVisitor(final String url) {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = AppUtils.buildSignedRequest(this, url, null);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals("http://videoapi.example/api2/login-visitor")) {
                            loginVisitor("http://api2.videoapi.example/api2/login-visitor");
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int code = response.code();
                final String rawData = response.body().string();
                if (code == 500) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    String decryptedData = AesUtils.decrypt(rawData).trim();
                    Log.i("xxxx", "newcheck:" + decryptedData);
                    try {
                        JSONObject json = new JSONObject(decryptedData);
                        int recode = json.getInt("c");
                        if (recode == 200) {
                            String data = json.getString("d");
                            UserInfo userInfo = GsonUtils.fromJson(data, UserInfo.class);
                            PrefsHelper.putInt("TOKENID", userInfo.getTokenid());
                            PrefsHelper.putString("TOKEN", userInfo.getToken());
                            PrefsHelper.putString("NICKNAME", userInfo.getNickname());
                            // Setting login to true here keeps onDestroy from wiping the stored
                            // token.
                            PrefsHelper.setLogin(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads one InMobi native ad. Both success and failure start the list request unless the
     * timeout already did, and on success the ad is placed where setupTabs will find it.
     */
    private void loadNativeAd() {
        Log.i("lunbo", "initRestRequestAd");
        // The placement id comes from NATIVE_ID, written by saveAdConfig from an earlier run's
        // index reply, and falls back to a fixed id when nothing is stored.
        Long placementId = 1499785644261L;
        String nativeid = PrefsHelper.getString("NATIVE_ID");
        if (!TextUtils.isEmpty(nativeid)) {
            placementId = Long.valueOf(nativeid);
        }
        final InMobiNative nativeRequest = new InMobiNative(this, placementId, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(final InMobiNative inMobiNative) {

                try {
                    // The ad content is JSON whose title, screenshot url and description fill the
                    // AdItem shown in the hot tab.
                    JSONObject content = new JSONObject((String) inMobiNative.getAdContent());
                    Log.d("lunbo", "onAdLoadSucceeded" + content.toString());
                    final String title = content.getString("title");
                    final String url = content.getString("landingURL");
                    String iconurl = content.getJSONObject("screenshots").getString("url");
                    final String desc = content.getString("description");
                    final AdItem adItem = new AdItem();
                    adItem.title = title;
                    adItem.iconurl = iconurl;
                    adItem.des = desc;
                    // The ad is queued on the main thread before loadCategory is called below, and
                    // setupTabs runs on the main thread only after two network replies, so the
                    // item is already in the queue when the hot tab is built.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeAd = inMobiNative;
                            adQueue.offer(adItem);
                        }
                    });
                    Log.d("lunbo", "Placed ad unit (" + inMobiNative.hashCode() + ") at position ");

                } catch (JSONException e) {
                    Log.d("lunbo", e.toString());
                }
                // Even when the ad content fails to parse, a successful load still starts the list
                // request, so the home page never waits on the ad.
                if (!requestStarted) {
                    requestStarted = true;
                    loadCategory("http://videoapi.example/api2/list", "热门");
                }
            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d("lunbo", "Failed to load ad. " + inMobiAdRequestStatus.getMessage());
                if (!requestStarted) {
                    requestStarted = true;
                    loadCategory("http://videoapi.example/api2/list", "热门");
                }
            }

            @Override
            public void onAdDismissed(InMobiNative inMobiNative) {
                Log.e("lunbo", "onAdDismissed");
            }

            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {
                Log.e("lunbo", "onAdDisplayed");
            }

            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {
                Log.e("lunbo", "onUserLeftApplication");
            }
        });
        nativeRequest.load();
    }

    /**
     * Removes the banner and close icon added by the previous loadBanner call.
     */
    private void clearAdViews() {
        adContainer.removeAllViews();
    }

    /**
     * Adds a full-width banner, 150 px high, at the bottom of the container, with a 32 px close
     * icon at the top right. The icon has no click action until hideBanner attaches one.
     */
    private void loadBanner() {
        Log.i("guangg", "initBanner");
        random = new Random();
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(32, 32);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton = new ImageView(this);
        closeButton.setImageResource(R.drawable.close);
        String bannerid = PrefsHelper.getString("BANNER_ID");
        // BANNER_ID comes from a previous saveAdConfig; a fixed placement id is used when nothing
        // is stored.
        if (TextUtils.isEmpty(bannerid)) {
            bannerAd = new InMobiBanner(this, 1462507216771L);
        } else {
            bannerAd = new InMobiBanner(this, Long.valueOf(bannerid));
        }
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 150
        );
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.addView(bannerAd, bannerParams);
        adContainer.addView(closeButton, closeButtonParams);
        bannerAd.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.d("guangg", "onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d("guangg", "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                Log.d("guangg", "onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {

                Log.d("guangg", "onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d("guangg", "onAdInteraction");
                // Counts interactions with the banner. A roll of 4 out of 0 to 4 (one chance in
                // five) or a third interaction arms the close icon through hideBanner.
                bannerClicks++;
                int roll = random.nextInt(5);
                if (roll == 4) {
                    hideBanner();
                } else {
                    /** 点击三次以后允许关闭 banner */
                    if (bannerClicks >= 3) {
                        hideBanner();
                    }
                }
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                Log.d("guangg", "onUserLeftApplication");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.d("guangg", "onAdRewardActionCompleted");
            }
        });
        bannerAd.load();
    }

    private void hideBanner() {
        // Only arms the close icon. A later tap hides the whole container and resets the
        // interaction count.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerClicks = 0;
                adContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 超时逻辑
     */
    private void scheduleTimeout() {
        // Posts a check to run after 8,000 ms. If the loading dialog is still up and no ad
        // callback has started the list request, the timeout starts it; if the dialog is gone,
        // data or an error is already on screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("sdx", "进入了超时链接");
                if (loadingDialog.isShowing()) {
                    Log.i("sdx", "执行加载数据操作");
                    // requestStarted prevents a second list request when an ad callback has
                    // already started one.
                    if (!requestStarted) {/** 如果没有请求就请求数据 */
                        requestStarted = true;
                        Log.i("sdx", "requestADList");
                        loadCategory("http://videoapi.example/api2/list", "热门");
                    }
                } else {
                    Log.i("sdx", "数据已经加载,不需要再次加载");
                }
            }
        }, 8000);
    }

    /**
     * 广告相关逻辑
     */
    private void saveAdConfig(AdPositionOnOff adPositionOnOff) {
        // Nothing was parsed when the index never succeeded, so the values stored by an earlier
        // run are kept as they are.
        if (adPositionOnOff == null) {
            return;
        }
        Log.i("adpos", "key:" + adKey);
        Log.i("adpos", "bannerkey:" + bannerId);
        Log.i("adpos", "insterikey:" + interstitialId);
        Log.i("adpos", "nativekey:" + nativeId);
        // The placement ids written here are read back on the next launch by loadNativeAd and
        // loadBanner.
        PrefsHelper.putString("SIDE_KEY", adKey);
        PrefsHelper.putString("BANNER_ID", bannerId);
        PrefsHelper.putString("NATIVE_ID", nativeId);
        PrefsHelper.putString("INTERSTITIAL_ID", interstitialId);
        PrefsHelper.putBoolean("pribanner", adPositionOnOff.isPribanner()); /** 关于广告对应的位置是否启用广告 */
        // Among these switches, this class reads only hplunbonative, in loadData, and backintresi,
        // in onResume.
        PrefsHelper.putBoolean("hplunbonative", adPositionOnOff.isHplunbonative());
        PrefsHelper.putBoolean("hpenative", adPositionOnOff.isHpenative());
        PrefsHelper.putBoolean("hpintersi", adPositionOnOff.isHpintersi());
        PrefsHelper.putBoolean("depreintersi", adPositionOnOff.isDepreintersi());
        PrefsHelper.putBoolean("depasueintersi", adPositionOnOff.isDepasueintersi());
        PrefsHelper.putBoolean("definintersi", adPositionOnOff.isDefinintersi());
        PrefsHelper.putBoolean("recnative", adPositionOnOff.isRecnative());
        PrefsHelper.putBoolean("deplaybanner", adPositionOnOff.isDeplaybanner());
        PrefsHelper.putBoolean("dekadunintersi", adPositionOnOff.isDekadunintersi());
        PrefsHelper.putBoolean("backintresi", adPositionOnOff.isBackintresi());
    }
}
