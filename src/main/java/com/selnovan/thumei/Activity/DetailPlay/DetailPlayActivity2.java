/*
 * Loads and plays one video and its related list. The video id from the launching intent is
 * fetched on an I/O thread, decrypted and parsed into a DetailInfo and a list of Movie rows, then
 * bound on the main thread to the player, the text fields and a recycler adapter. Scrolling to the
 * end pages more related items from a relations endpoint, with a secondary host tried once on
 * failure, and appends them to the same movies list. Callbacks from the player drive a delayed
 * buffering tip and InMobi banner, interstitial and native ads, each switched on by its own
 * boolean preference. Native ads load in pairs into adQueue and nativeAdMap, and the overlay and
 * list take them from there.
 */
package com.selnovan.thumei.Activity.DetailPlay;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Activity.DetailPlay.Bean.DetailInfo;
import com.selnovan.thumei.Activity.DetailPlay.Bean.XJBean;
import com.selnovan.thumei.Activity.DetailPlay.adapter.DetailAdapter;
import com.selnovan.thumei.Activity.DetailPlay.adapter.EpisodeAdapter;
import com.selnovan.thumei.Activity.HomePage.Bean.AdItem;
import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Activity.newhomepage.bean.AboutInfo;
import com.selnovan.thumei.Activity.newhomepage.bean.Collect;
import com.selnovan.thumei.Activity.newhomepage.list.AdProvider;
import com.selnovan.thumei.Activity.newhomepage.list.EndlessScrollListener;
import com.selnovan.thumei.Application.DuskyApplication;
import com.selnovan.thumei.Player.DuskyStandardVideoPlayer;
import com.selnovan.thumei.Source.db.CollectionDao;
import com.selnovan.thumei.broadcast.HomeWatcherReceiver;
import com.selnovan.thumei.likebtn.LikeButton;
import com.selnovan.thumei.likebtn.LikeListener;
import com.selnovan.thumei.util.AesUtils;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.GsonUtils;
import com.selnovan.thumei.util.PrefsHelper;
import com.flurry.android.FlurryAgent;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for the list and episode adapters, the like button and the player,
 * and it also serves as the AdProvider, so every callback of those interfaces lands in this class
 * and shares its fields.
 */
public class DetailPlayActivity2 extends AppCompatActivity implements DetailAdapter.DetailListener, EpisodeAdapter.ItemClickListener, AdProvider, LikeListener, JCVideoPlayerStandard.b_2 {

    RecyclerView movieRecycler;
    RelativeLayout adContainer;
    LikeButton likeButton;
    TextView playCountText;
    TextView descText;
    TextView actorText;
    TextView nameText;
    LinearLayout detailPanel;

    LinearLayout episodePanel;
    RecyclerView episodeRecycler;
    EpisodeAdapter episodeAdapter;
    ImageView episodeCloseButton;

    DuskyStandardVideoPlayer player;
    TextView bufferTip;
    ImageView closeButton;

    /**
     * Read from the "_id" extra. The value -1 means no extra was given, and loadDetail then
     * returns without any request.
     */
    private int videoId;
    /**
     * Passed as the second argument to CollectionDao when adding or removing a collection, so
     * entries made on this screen are stored and removed under this tag.
     */
    private final String sourceTag = "1253";

    private ProgressDialog loadingDialog;

    private DuskyApplication application;

    /**
     * Holds the last parsed related list. requestDetail assigns it on the I/O thread, and
     * loadRelations clears and replaces it on the main thread for each page.
     */
    List<AboutInfo> aboutList;
    List<AboutInfo> aboutItems = new ArrayList<>();
    /**
     * Rows for DetailAdapter: three header rows, then related items, with native ads mixed in by
     * loadRelations. requestDetail replaces it with a new list for each video.
     */
    private List<Movie> movies = new ArrayList<>();
    private String title;
    private String actor;
    private String cover;
    /**
     * Only onDetailLoaded reassigns it, to the secondary host, so once a cover-less result
     * switches it, every later detail load of this activity uses the secondary host.
     */
    private String detailUrl = "http://videosite.example/api2/detail";

    /**
     * The two panel flags change only when a slide animation ends, so during an animation they
     * still hold the old value. The back key and the collect button both read them.
     */
    private boolean detailPanelShown = false;
    boolean episodePanelShown;
    boolean liked;

    /**
     * Index of the checked episode. onItemClick hands it to the adapter as the previous selection
     * before overwriting it.
     */
    private int currentEpisode = -1;

    /**
     * Used only for delayed runnables on the main thread; handleMessage adds nothing to the base
     * behavior. onDestroy clears everything posted on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private DetailAdapter detailAdapter;
    /**
     * True from c() until d(). bufferTipRunnable checks it when it fires, so a tip posted 8 s
     * earlier stays hidden if d() ran in the meantime.
     */
    private boolean bufferPending = true;
    /**
     * Set by f(), cleared by g() and onBackPressed. e() uses it to pick the interstitial over the
     * native overlay, and j() skips the stall ad while it is true.
     */
    private boolean fullScreen = false;
    private boolean adWaiting = false;
    /**
     * Set when c() shows the interstitial and cleared on dismissal. If d() runs while it is true,
     * playback is paused and resumeAfterAd tells onAdDismissed to resume it.
     */
    private boolean interstitialShowing = false;
    private boolean resumeAfterAd = false;
    private boolean adDisplayed = false;
    /**
     * True only after a load succeeded and the ad reported isReady; cleared on dismissal, after
     * which a fresh interstitial is created and loaded.
     */
    private boolean interstitialLoaded = false;
    private HomeWatcherReceiver homeReceiver = null;
    private boolean receiverRegistered = false;
    /**
     * Paging state for related items. Requests start at page 2, and onMovieClick and onNewIntent
     * reset all three fields for a new video.
     */
    private boolean noMoreData = false;
    private int pageNumber = 2;
    private boolean loadingMore = false;

    private ImageView backButton;
    private RequestOptions requestOptions;
    /**
     * Native ads ready to show. InMobi success callbacks offer into it, and c(), e(), k(),
     * adRunnable and loadRelations each poll one item, which removes it, so an ad is shown in at
     * most one place.
     */
    BlockingQueue<AdItem> adQueue = new LinkedBlockingQueue<>();
    /**
     * Links each queued AdItem to the InMobiNative it came from, so binding and click reporting
     * can find the SDK object later from the item alone.
     */
    private Map<AdItem, InMobiNative> nativeAdMap = new HashMap<>();
    /**
     * True while the stall overlay from adRunnable is up. l() reads it to decide between
     * cancelling the pending runnable and holding the overlay for 7 s.
     */
    private boolean adPlaying = false;
    private ImageView nativeAdStart;
    private ImageView nativeAdImage;
    private TextView nativeAdTitle;
    private TextView nativeAdDes;
    private RelativeLayout nativeAdLayout;
    private ProgressBar nativeAdLoading;
    private InMobiInterstitial interstitialAd;
    private InMobiBanner banner;

    /**
     * Posted 8 s after c(). It only slides the tip in if bufferPending is still true at that
     * moment.
     */
    Runnable bufferTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (bufferPending) {
                Animation animation = AnimationUtils.loadAnimation(DetailPlayActivity2.this, R.anim.buffertip_in);
                bufferTip.startAnimation(animation);
                bufferTip.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Posted 3 s after j() when not full screen. loadNativeAds completes asynchronously, so its
     * ads refill the queue for later polls; this poll sees only ads queued earlier. With an ad,
     * the overlay shows with the spinner and adPlaying is set; without one, the overlay is hidden
     * again and playback resumes at once.
     */
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            loadNativeAds();
            nativeAdLoading.setVisibility(View.VISIBLE);
            nativeAdStart.setVisibility(View.INVISIBLE);
            nativeAdLayout.setVisibility(View.VISIBLE);
            adPlaying = true;
            AdItem adItem = adQueue.poll();
            if (adItem != null){
                Log.i("cxd","卡顿有原生广告");
                bindNativeAd(adItem);
            }else {
                nativeAdLayout.setVisibility(View.INVISIBLE);
                adPlaying = false;
                player.setIsBg(false);
                DuskyStandardVideoPlayer.resumeVideo();

                Log.i("cxd","卡顿,原生广告未加载好");
            }
        }
    };

    /**
     * Opens a timed analytics event that onDestroy ends, measuring the time spent on this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_detail_view);
        application = (DuskyApplication) getApplication();

        Map<String,String> params = new HashMap<>();
        params.put("appname",getString(R.string.app_name));
        FlurryAgent.logEvent("进入详情页到退出时间",params,true);

        // readIntentId must run before loadStart, because loadDetail needs videoId, and initViews
        // must run before it too, since the load callbacks use loadingDialog, the player and the
        // text views.
        readIntentId();
        initViews();
        loadStart();
        bindClicks();
        setupInterstitial();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing goes through the static pauseVideo, and the background flag is set on the
        // player; onResume reverses both in the same pair.
        if (player!=null){
            DuskyStandardVideoPlayer.pauseVideo();
            player.setIsBg(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (player!=null){

            DuskyStandardVideoPlayer.resumeVideo();
            player.setIsBg(false);
        }

        // On every resume, including the first one after onCreate, the application is asked to
        // show an interstitial when the "backintresi" preference is true.
        if (PrefsHelper.getBoolean("backintresi")){
            application.showInterstitial();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first closes an open panel and consumes the key, checking the detail panel before
        // the episode panel. Because the flags flip only at the end of an animation, back during a
        // slide-in falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(detailPanelShown){
                hideDetailPanel();
                return true;
            }

            if(episodePanelShown){
                hideEpisodePanel();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Player children are removed before the handler is cleared and the analytics events are
        // logged.
        if (player!=null){
            player.removeAllViews();
        }

        // This keeps the delayed tip, the stall ad and the resume after it from touching views
        // and the player after the activity is gone.
        handler.removeCallbacksAndMessages(null);

        // Logs the leave event and ends the timed event started in onCreate.
        Map<String,String> params = new HashMap<>();
        params.put("appname",getString(R.string.app_name));
        FlurryAgent.logEvent("播放界面返回",params);
        FlurryAgent.endTimedEvent("进入详情页到退出时间");

        player.setJCVIideoListener(null);
    }

    @Override
    public void onBackPressed() {
        Log.i("ddm","onBackPressed");
        // When JCVideoPlayer.s() returns true, the press is consumed here and fullScreen cleared.
        // Otherwise the title goes back to the caller with result code 7741 before the activity
        // finishes.
        if(JCVideoPlayer.s()){
            fullScreen=false;
            return;
        }else {
            Log.i("ddm","非全屏，返回");
            Intent intent=new Intent();
            intent.putExtra("titlename",title);
            setResult(7741, intent);
            super.onBackPressed();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused with new extras, so the dialog is shown again here; loadDetail's
        // subscriber dismisses it when the load completes or fails.
        if (loadingDialog!=null)
            loadingDialog.show();

        // A missing extra gives -1, and loadDetail then makes no request.
        videoId = intent.getIntExtra("_id", -1);
        // Paging starts again for the new video, as in onMovieClick.
        noMoreData = false;
        loadingMore = false;
        pageNumber = 2;

        loadDetail();
    }

    private void readIntentId(){
        Intent intent = getIntent();
        videoId = intent.getIntExtra("_id", -1);
    }

    private void initViews() {

        // Shown at once and dismissed by the subscriber in loadDetail; touching outside does not
        // cancel it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.detail_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        player = (DuskyStandardVideoPlayer) this.findViewById(R.id.new_detail_videoplayer);
        // Registers the activity as the player's listener, which is why c() through l() are
        // overridden below.
        player.setJCVIideoListener(this);
        player.setIsShowAd(true);
        JCVideoPlayer.d_3 = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        DuskyStandardVideoPlayer.clearState();
        bufferTip = (TextView) this.findViewById(R.id.new_detail_buffertip);
        closeButton = (ImageView) this.findViewById(R.id.detail_close);

        List<XJBean> episodeItems = new ArrayList<>();

        // Builds 60 entries labelled 1 to 60 with empty play URLs; only the first starts checked
        // and is recorded as currentEpisode. Picking an entry in onItemClick only moves the check.
        for(int i =0;i<60;i++){
            XJBean item = new XJBean();
            if (i == 0){
                currentEpisode = i;
                item.isCheck = true;
            }
            item.jishu = String.valueOf(i +1);
            item.playurl = "";
            episodeItems.add(item);
        }

        episodeCloseButton = (ImageView) this.findViewById(R.id.detail_xj_close);
        episodePanel = (LinearLayout) this.findViewById(R.id.detail_xj_lin);
        episodeRecycler = (RecyclerView) this.findViewById(R.id.detail_xj_recy);
        // Six columns, so the 60 entries fill 10 rows.
        episodeRecycler.setLayoutManager(new GridLayoutManager(this,6));
        episodeAdapter = new EpisodeAdapter(this);
        episodeAdapter.setListener(this);
        episodeRecycler.setAdapter(episodeAdapter);
        episodeAdapter.setItems(episodeItems);

        detailPanel = (LinearLayout) this.findViewById(R.id.detail_xq_lin);

        nameText = (TextView) this.findViewById(R.id.detail_mingzi);
        actorText = (TextView) this.findViewById(R.id.detail_actors1);
        descText = (TextView) this.findViewById(R.id.detail_des);
        playCountText = (TextView) this.findViewById(R.id.detail_pingfen1);

        adContainer =  (RelativeLayout) this.findViewById(R.id.detail_ad_rel);
        movieRecycler = (RecyclerView) this.findViewById(R.id.new_detail_scroll);

        // Binds the native ad overlay views; later player callbacks and adRunnable touch them
        // without null checks, so this must run during onCreate.
        initNativeAd();
    }

    private void bindClicks() {
        // Both close buttons run the same animated hide that the back key uses.
        episodeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEpisodePanel();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDetailPanel();
            }
        });
    }

    private void loadStart(){

        // With "recnative" on, ads are requested before the detail load, so the queue may hold one
        // by the time loadRelations appends its first page.
        if (PrefsHelper.getBoolean("recnative")){
            loadNativeAds();
        }

        loadDetail();

    }

    /**
     * Runs on the main thread through observeOn. Example: the primary host returns no cover, the
     * URL switches and loadDetail runs again; if the secondary result also has no cover, it is
     * shown as it is, since detailUrl no longer equals the primary URL.
     */
    public void onDetailLoaded(DetailInfo detailInfo) {
        // Without a cover the primary host is retried once on the secondary host
        if (TextUtils.isEmpty(detailInfo.getCover())){
            if (detailUrl.equals("http://videosite.example/api2/detail")){
                detailUrl = "http://api2.videosite.example/api2/detail";
                loadDetail();
            }else{
                showDetail(detailInfo);
            }
        }else{
            showDetail(detailInfo);
        }
    }

    private void showDetail(DetailInfo detailInfo) {
        player.clearState();
        // The player is cleared and set up with the source URL from this detail before the cover
        // image and click handlers are attached.
        player.setUp(detailInfo.getSource(), 0, new Object[0]);
        // The start button is hidden, so playback is driven from the player and the ad overlay's
        // start button.
        player.startButton.setVisibility(View.GONE);
        // The player's back area returns the title with result code 7741, the same result
        // onBackPressed sets.
        player.backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                intent.putExtra("titlename",title);
                setResult(7741, intent);
               DetailPlayActivity2.this.finish();
            }
        });
        Glide.with(this).load(detailInfo.getCover()).into(player.coverView);
        // Cover, actor and title are kept for the collect button and for analytics. An actor still
        // holding the placeholder text from requestDetail's defaults makes onLiked refuse to
        // collect.
        cover = detailInfo.getCover();
        actor = detailInfo.getActor();
        title = detailInfo.getTitle();
        // A new adapter and scroll listener are created for each loaded video, each over the movies
        // list that requestDetail built for it.
        detailAdapter = new DetailAdapter(DetailPlayActivity2.this, this, movies);
        detailAdapter.setListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DetailPlayActivity2.this);
        movieRecycler.setLayoutManager(linearLayoutManager);
        // The scroll listener is added before the adapter is set; its loadMore appends to movies
        // and notifies detailAdapter.
        initScrollListener(linearLayoutManager);
        movieRecycler.setAdapter(detailAdapter);
        actorText.setText("演员:  "+detailInfo.getActor());
        nameText.setText(detailInfo.getTitle());
        descText.setText("剧情:  "+detailInfo.getContent());
        // nextInt(3500) yields 0 to 3499, so the shown count runs from 10 to 3509, freshly drawn
        // on each load.
        int playCount = new Random().nextInt(3500)+10;
        playCountText.setText("播放:  "+String.valueOf(playCount)+"万次");
    }


    /**
     * One id is turned into one DetailInfo: flatMap switches to fetchDetail, which runs the
     * request on the I/O scheduler, and results are delivered on the main thread. requestDetail
     * catches every Exception and returns defaults, so even a failed request normally arrives as
     * onNext followed by onCompleted.
     */
    private void loadDetail() {
        if (videoId!=-1){
            Observable.just(String.valueOf(videoId))
                    .flatMap(new rx.functions.Func1<String, Observable<DetailInfo>>() {
                        @Override
                        public Observable<DetailInfo> call(String videoId) {
                            return fetchDetail(videoId);
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DetailInfo>() {
                        @Override
                        public void onCompleted() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onNext(DetailInfo detailInfo) {
                            onDetailLoaded(detailInfo);
                        }
                    });

        }

    }

    /**
     * Wraps the blocking request in an Observable that emits one value and completes; subscribeOn
     * keeps the network call off the main thread.
     */
    private Observable<DetailInfo> fetchDetail(final String detailId) {
        return Observable.create(new Observable.OnSubscribe<DetailInfo>() {
            @Override
            public void call(Subscriber<? super DetailInfo> subscriber) {
                DetailInfo info = requestDetail(detailId);
                subscriber.onNext(info);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * Blocking network call, run on the I/O thread. It returns the defaults below unless the
     * response parses past the Gson step, so callers always get a DetailInfo and never null.
     */
    private DetailInfo requestDetail(String detailId) {

        // movies is a new list for each video, filled here while the shown adapter keeps the old
        // one; showDetail hands it to a new adapter. If the request fails, it stays empty and the
        // related list shows nothing.
        movies = new ArrayList<>();

        // Defaults: placeholder text, an empty cover and source and id -1. The empty cover is what
        // makes onDetailLoaded try the secondary host.
        DetailInfo detailInfo = new DetailInfo();
        detailInfo.setActor("未知数据");
        detailInfo.setContent("未知数据");
        detailInfo.setCover("");
        detailInfo.setDiretor("未知数据");
        detailInfo.setId(-1);
        detailInfo.setSource("");
        detailInfo.setTitle("未知数据");

        try {

            OkHttpClient client = new OkHttpClient();
            Map<String,String> params = new HashMap<>();
            params.put("id",detailId);
            Response response = client.newCall(AppUtils.buildSignedRequest(DetailPlayActivity2.this, detailUrl, params)).execute();

            // A non-2xx status closes the body and returns the defaults, leaving movies empty.
            if (!response.isSuccessful()) {
                response.body().close();
                return detailInfo;
            }

            if (response.code() == 500) {
                return detailInfo;
            }

            String encryptedBody = response.body().string();


            // The body is trimmed, then decrypted with AesUtils; the plain text is a JSON envelope
            // whose "d" object holds "result" for the detail and "relations" for the related list.
            String json = AesUtils.decrypt(encryptedBody.trim());
            JSONObject jsonObject = new JSONObject(json);

            JSONObject data = jsonObject.getJSONObject("d");
            JSONObject result = data.getJSONObject("result");
            JSONArray aboutArray = data.getJSONArray("relations");
            String aboutStr = aboutArray.toString();
            Log.i("map","newcheckstr:"+json);
            detailInfo = GsonUtils.fromJson(result.toString(), DetailInfo.class);
            aboutList = GsonUtils.fromJsonList(aboutStr, AboutInfo.class);

            // Three header rows go first, tagged with their own type values, then one row per
            // related item with 36988, the same value loadRelations uses. Example: two relations
            // give five rows.
            Movie titleRow = new Movie();
            titleRow.title = detailInfo.getTitle();
            titleRow.type = 36985;
            movies.add(titleRow);

            Movie descriptionRow = new Movie();
            descriptionRow.title = detailInfo.getContent();
            descriptionRow.type = 36986;
            movies.add(descriptionRow);

            Movie episodesRow = new Movie();
            episodesRow.type = 36987;
            movies.add(episodesRow);


            for (int i = 0; i < aboutList.size(); i++){
                AboutInfo aboutInfo = aboutList.get(i);

                Movie movie = new Movie();
                movie.type = 36988;
                movie.title = aboutInfo.getTitle();
                movie.actors = aboutInfo.getPlog();
                movie.iconurl = aboutInfo.getCover();
                movie._id = aboutInfo.getId();

                movies.add(movie);
            }

        } catch (IOException e) {
            // Any failure after movies is replaced leaves it partly filled or empty, and
            // detailInfo holds whatever was assigned before the failure.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return detailInfo;
    }

    /**
     * Shows the dialog and swaps the id before loading; onMovieClick resets the paging fields
     * first.
     */
    private void loadDetailById(int videoId) {
        loadingDialog.show();
        this.videoId = videoId;
        loadDetail();
    }

    private void showDetailPanel(){
        // Runs only when the flag is false and the view is INVISIBLE. A second tap during the
        // slide-in passes the same check, so clearAnimation restarts the animation.
        if(!detailPanelShown && detailPanel.getVisibility() == View.INVISIBLE){
            detailPanel.clearAnimation();
            Animation detailAnime = AnimationUtils.loadAnimation(this,R.anim.anime_in);
            // Fill-after keeps the panel at the end frame while the flag and visibility are set in
            // onAnimationEnd.
            detailAnime.setFillAfter(true);

            detailAnime.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detailPanelShown = true;
                            detailPanel.setVisibility(View.VISIBLE);
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            detailPanel.startAnimation(detailAnime);
        }
    }

    private void hideDetailPanel(){
        // Only an open panel slides out; at the end of the animation the flag clears and the view
        // turns INVISIBLE, which lets showDetailPanel run again.
        if(detailPanelShown) {
            detailPanel.clearAnimation();
            Animation detailAnime = AnimationUtils.loadAnimation(this,R.anim.anime_out);

            detailAnime.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detailPanelShown = false;
                            detailPanel.setVisibility(View.INVISIBLE);
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {


                }
            });

            detailPanel.startAnimation(detailAnime);
        }
    }

    private void showEpisodePanel(){
        // Same show rules as the detail panel: flag false and view INVISIBLE, with state set only
        // when the animation ends.
        if(!episodePanelShown && episodePanel.getVisibility() == View.INVISIBLE){
            episodePanel.clearAnimation();
            Animation episodeAnime = AnimationUtils.loadAnimation(this,R.anim.anime_in);
            episodeAnime.setFillAfter(true);

            episodeAnime.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            episodePanelShown = true;
                            episodePanel.setVisibility(View.VISIBLE);
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            episodePanel.startAnimation(episodeAnime);
        }
    }

    private void hideEpisodePanel(){
        // Same hide rules as the detail panel; the flag clears only when the slide-out ends.
        if(episodePanelShown) {
            episodePanel.clearAnimation();
            Animation episodeAnime = AnimationUtils.loadAnimation(this,R.anim.anime_out);

            episodeAnime.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            episodePanelShown = false;
                            episodePanel.setVisibility(View.INVISIBLE);
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            episodePanel.startAnimation(episodeAnime);
        }
    }

    @Override
    public void onLikeChanged(LikeButton likeButton, boolean isLiked) {
        // Dispatches to onLiked or onUnliked by the new state.
        if (isLiked) {
            onLiked(likeButton);
        } else {
            onUnliked(likeButton);
        }
    }

    @Override
    public void onLiked(LikeButton likeButton) {

        // While either panel is open the change is undone by restoring the stored liked value, so
        // collecting only works with both panels closed.
        if (!detailPanelShown && !episodePanelShown){
            // The placeholder actor from requestDetail's defaults means no detail loaded, so the
            // button is reset and nothing is stored.
            if (actor.equals("未知数据")) {
                AppUtils.showToast(getString(R.string.detail_collecterror));
                liked = false;

                likeButton.setLiked(false);
            } else {

                liked = true;
                // Stores cover, title, actor and id under sourceTag, taking the values kept by
                // showDetail.
                Collect collection = new Collect(cover, title, actor, videoId);
                CollectionDao.addCollection(collection,sourceTag);

                AppUtils.showToast(getString(R.string.detail_collectsuccess));
            }
        }else {
            likeButton.setLiked(liked);
        }

    }

    @Override
    public void onUnliked(LikeButton likeButton) {

        // Removes the entry by videoId and sourceTag, under the same panel rule as onLiked.
        if (!detailPanelShown && !episodePanelShown){
            liked = false;
            AppUtils.showToast(getString(R.string.detail_collectcancle));
            CollectionDao.removeCollection(videoId,sourceTag);
        }else {
            likeButton.setLiked(liked);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The adapter gets the old and new index so it can move the check; currentEpisode must be
        // updated after the call, or the old index would be lost.
        episodeAdapter.selectItem(currentEpisode,position);
        currentEpisode = position;
    }

    @Override
    public void c() {

        Map<String,String> params = new HashMap<>();
        params.put("appname",getString(R.string.app_name));
        // Starts a timed analytics event that d() ends.
        FlurryAgent.logEvent("播放缓冲时间",params,true);

        // The tip is scheduled 8 s out, and bufferPending lets d() cancel its effect even if the
        // runnable has already been taken off the queue.
        bufferPending = true;
        handler.postDelayed(bufferTipRunnable,8000);

        // Adds a banner each time when "deplaybanner" is on; setupBanner clears the container
        // first.
        if (PrefsHelper.getBoolean("deplaybanner")){
            setupBanner();
        }

        // With "depreintersi" on, one queued native ad is shown with the spinner and without the
        // start button, and the interstitial is shown when loaded, marking interstitialShowing so
        // d() can pause under it.
        if (PrefsHelper.getBoolean("depreintersi")){
            AdItem adItem =adQueue.poll();
            if (adItem != null){
                Log.i("aditem","加载好了navtive广告");
                nativeAdStart.setVisibility(View.INVISIBLE);
                nativeAdLoading.setVisibility(View.VISIBLE);
                nativeAdLayout.setVisibility(View.VISIBLE);
                bindNativeAd(adItem);
            }else {
                Log.i("aditem","没有加载好navtive广告");
            }
            if (interstitialLoaded){
                interstitialShowing = true;
                interstitialAd.show();
            }
        }

    }

    @Override
    public void d() {
        Log.i("cxd","jcstart");
        // Cleared before anything else so a tip runnable that fires now does nothing; the tip then
        // fades out and the pending runnable is removed.
        bufferPending = false;
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.buffertip_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bufferTip.setVisibility(View.INVISIBLE);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bufferTip.startAnimation(animation);
        handler.removeCallbacks(bufferTipRunnable);

        // Ends the timed event started in c().
        FlurryAgent.endTimedEvent("播放缓冲时间");

        // An interstitial shown from c() is still up, so playback is paused and onAdDismissed
        // resumes it.
        if (interstitialShowing){
            resumeAfterAd = true;
            DuskyStandardVideoPlayer.pauseVideo();
        }

        // The overlay opened in c() is hidden once d() runs.
        if (nativeAdLayout.getVisibility() == View.VISIBLE){
            nativeAdLayout.setVisibility(View.INVISIBLE);
            nativeAdLoading.setVisibility(View.INVISIBLE);
        }

        restartPlayer();

    }

    @Override
    public void e() {

        // The position is logged with the title, formatted by AppUtils.formatDuration.
        int position =  player.getCurrentPositionWhenPlaying();

        Map<String,String> params = new HashMap<>();
        params.put("appname",getString(R.string.app_name));
        params.put("pausetime", AppUtils.formatDuration(position));
        params.put("title",title);
        FlurryAgent.logEvent("点击暂停",params);


        // With "depasueintersi" on, full screen shows the loaded interstitial; otherwise a queued
        // native ad appears in the overlay with its start button, whose click handler in
        // initNativeAd resumes playback.
        if (PrefsHelper.getBoolean("depasueintersi")){
            Log.i("cxd","pause广告:"+interstitialLoaded);
            if (fullScreen){
                if (interstitialLoaded)
                    interstitialAd.show();
            }else {
                Log.i("cxd","暂停加广告载");
                loadNativeAds();
                AdItem adItem = adQueue.poll();
                if (adItem!=null){
                    nativeAdStart.setVisibility(View.VISIBLE);
                    nativeAdLoading.setVisibility(View.INVISIBLE);
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    bindNativeAd(adItem);
                }else {
                    Log.i("cxd","暂停无原生广告");
                }
            }
        }else {
            Log.i("cxd","暂停无广告");
        }
    }

    @Override
    public void f() {
        Map<String,String> params = new HashMap<>();
        params.put("appname",getString(R.string.app_name));
        FlurryAgent.logEvent("全屏播放",params);
        // Read by e() and j(); cleared by g() and onBackPressed.
        fullScreen = true;
    }

    @Override
    public void g() {
        fullScreen = false;
    }

    @Override
    public void h() {
        Map<String,String> params = new HashMap<>();
        params.put("title",title);
        params.put("appname",getString(R.string.app_name));
        FlurryAgent.logEvent("播放错误",params);

        // A toast is shown and the overlay and tip are hidden.
        AppUtils.showToast(getString(R.string.detail_playerror));

        nativeAdLayout.setVisibility(View.INVISIBLE);
        bufferTip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void i() {
        restartPlayer();
    }

    @Override
    public void j() {
        Log.i("cxd","jcplaykadun");
        // Only when "dekadunintersi" is on and not full screen is the stall ad scheduled, 3 s out.
        if (PrefsHelper.getBoolean("dekadunintersi")){
            if (!fullScreen){
                handler.postDelayed(adRunnable,3000);
            }
        }
    }

    @Override
    public void k() {

        // With "definintersi" on, shows a queued native ad with its start button, the same way as
        // e()'s windowed branch.
        if (PrefsHelper.getBoolean("definintersi")){
            loadNativeAds();
            AdItem adItem = adQueue.poll();
            if (adItem != null){
                nativeAdStart.setVisibility(View.VISIBLE);
                nativeAdLoading.setVisibility(View.INVISIBLE);
                nativeAdLayout.setVisibility(View.VISIBLE);
                bindNativeAd(adItem);
            }else {
                Log.i("cxd","暂停无原生广告");
            }
        }

    }

    @Override
    public void l() {
        // Example: j() at 0 s posts adRunnable for 3 s. l() at 2 s finds adPlaying false and
        // removes it, so no overlay appears. l() at 5 s finds the overlay up, pauses and sets the
        // background flag, and the posted runnable hides it and resumes at 12 s.
        if (!adPlaying){
            handler.removeCallbacks(adRunnable);
        }else {
            // Posted on handler, so onDestroy's removeCallbacksAndMessages also drops it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nativeAdLayout.setVisibility(View.INVISIBLE);
                    adPlaying = false;
                    player.setIsBg(false);
                    DuskyStandardVideoPlayer.resumeVideo();
                }
            },7000);
            player.setIsBg(true);
            DuskyStandardVideoPlayer.pauseVideo();
        }
        restartPlayer();
        Log.i("cxd","jckaduntoplay");
    }

    /**
     * Shared by d(), i() and l(); calls F() then e() on the player in that order.
     */
    private void restartPlayer(){
        player.F();
        player.e();
    }


    /**
     * Creates and loads a new interstitial; onAdDismissed calls this again, so after each
     * dismissal a fresh ad starts loading.
     */
    private void setupInterstitial(){
        Log.i("guangg","setupInterstitial");
        // InMobi placement id (placeholder)
        Long placeId = 0L;
        String interstitialId = PrefsHelper.getString("INTERSTITIAL_ID");
        if (!TextUtils.isEmpty(interstitialId)){
            placeId = 0L;
        }
        interstitialAd = new InMobiInterstitial(this, placeId, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.d("guangg", "Unable to load interstitial ad (error message: " +
                        inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                Log.d("guangg", "onAdReceived");
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                Log.d("guangg", "onAdLoadSuccessful");
                Log.d("guangg", "是否显示:" + adDisplayed);
                // interstitialLoaded is set only when the SDK also reports isReady, so c() and e()
                // never show an ad that loaded but is not ready.
                if (inMobiInterstitial.isReady()) {
                    interstitialLoaded = true;
                } else {
                    Log.d("guangg", "onAdLoadSuccessful inMobiInterstitial not ready");
                }
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                Log.d("guangg", "onAdRewardActionCompleted " + map.size());
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                Log.d("guangg", "onAdDisplayFailed FAILED");
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                Log.d("guangg", "onAdWillDisplay " + inMobiInterstitial);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                Log.d("guangg", "onAdDisplayed " + inMobiInterstitial);
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                Log.d("guangg", "onAdInteraction " + inMobiInterstitial);
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                Log.d("guangg", "onAdDismissed " + inMobiInterstitial);
                // Both flags reset on dismissal; playback resumes only if d() asked for it through
                // resumeAfterAd.
                interstitialLoaded = false;
                interstitialShowing = false;

                if (player!=null){
                    player.setIsBg(false);
                    if (resumeAfterAd){
                        resumeAfterAd = false;
                        DuskyStandardVideoPlayer.resumeVideo();
                    }
                }

                setupInterstitial();
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                Log.d("guangg", "onUserWillLeaveApplication " + inMobiInterstitial);
            }
        });
        interstitialAd.load();
    }


    private void setupBanner(){
        // Close icon: 32 by 32, aligned right with a 16 right margin.
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(32,32);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageViewParams.setMargins(0,0,16,0);

        // A banner from an earlier start is replaced, not stacked.
        removeBanner();
        bannerClose = new ImageView(this);
        bannerClose.setImageResource(R.drawable.close);
        bannerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeBanner();
            }
        });

        String bannerId = PrefsHelper.getString("BANNER_ID");

        // A non-empty BANNER_ID is parsed with Long.valueOf, which throws NumberFormatException
        // for a non-numeric value.
        if (TextUtils.isEmpty(bannerId)){
            // InMobi placement id (placeholder)
            banner = new InMobiBanner(this,0L);
        }else{
            banner = new InMobiBanner(this,Long.valueOf(bannerId));
        }

        // Banner spans the width, 150 high, at the bottom of the container.
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,150);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.addView(banner,bannerParams);

        banner.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                Log.i("guangg","onAdLoadSucceeded");
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.i("guangg","onAdLoadFailed");
                // A failed load clears the container, which also removes the close icon.
                adContainer.removeAllViews();
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                Log.i("guangg","onAdDisplayed");
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                Log.i("guangg","onAdDismissed");
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.i("guangg","onAdInteraction");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                Log.i("guangg","onUserLeftApplication");
                // Leaving the app through the banner removes it.
                removeBanner();
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                Log.i("guangg","onAdRewardActionCompleted");
            }
        });
        banner.load();
        // The close icon is added after the banner, so in the RelativeLayout it is drawn above it.
        adContainer.addView(bannerClose,imageViewParams);
    }

    private ImageView bannerClose;
    /**
     * The container only ever holds the banner and its close icon, so clearing all children
     * removes both together.
     */
    private void removeBanner(){
        adContainer.removeAllViews();
    }


    @Override
    public void onDescriptionMoreClick() {
        // Called from the list adapter; the panel slides in only if it is closed.
        showDetailPanel();
    }

    @Override
    public void onEpisodeMoreClick() {
        showEpisodePanel();
    }

    @Override
    public void onMovieClick(Movie movie) {
        // Paging restarts at page 2 for the new video.
        noMoreData = false;
        loadingMore = false;
        pageNumber = 2;

        // A visible tip is hidden, and the pending tip runnable is removed so it cannot appear
        // over the next video.
        if (bufferTip.getVisibility() == View.VISIBLE){
            bufferTip.setVisibility(View.INVISIBLE);
        }

        handler.removeCallbacks(bufferTipRunnable);
        loadDetailById(movie._id);
    }

    @Override
    public void onAdClick(AdItem adItem) {
        // Clicks on ad rows in the list use the same path as the overlay.
        openNativeAd(adItem);
    }

    private void openNativeAd(AdItem adItem){
        // Looks up the SDK object for the item; if found, it reports the click and opens the
        // landing page, otherwise it only logs.
        InMobiNative inMobiNative =  nativeAdMap.get(adItem);
        WeakReference<InMobiNative> nativeAdRef = new WeakReference<InMobiNative>(inMobiNative);
        if (nativeAdRef != null && nativeAdRef.get() != null) {
            Log.i("hot","不为空");
            nativeAdRef.get().reportAdClickAndOpenLandingPage(null);
        } else {
            Log.i("hot","为空");
        }
    }

    private void initScrollListener(LinearLayoutManager lm) {
        try {
            movieRecycler.addOnScrollListener(new EndlessScrollListener(lm) {
                @Override
                public void loadMore(int page) {
                    Log.i("sde","加载更多");
                    // loadingMore drops scroll triggers while a request is in flight, and
                    // noMoreData stops them after an empty page.
                    if (!loadingMore && !noMoreData){
                        // Ads are requested so one may be queued by the time the page is appended.
                        if (PrefsHelper.getBoolean("recnative")){
                            loadNativeAds();
                        }
                        loadRelations("http://videosite.example/api2/relations");
                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Asynchronous OkHttp call; its callbacks run off the main thread, so parsing the page and
     * updating movies and the adapter is posted with runOnUiThread.
     */
    private void loadRelations(final String url){
        loadingMore = true;
        OkHttpClient client = new OkHttpClient();
        Map<String,String> params = new HashMap<>();
        params.put("page",String.valueOf(pageNumber));
        params.put("id",String.valueOf(videoId));
        Request request = AppUtils.buildSignedRequest(DetailPlayActivity2.this,url,params);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request httpRequest, IOException e) {
                // A failure on the primary host is retried on the secondary host
                if (url.equals("http://videosite.example/api2/relations")){
                    loadRelations("http://api2.videosite.example/api2/relations");
                }else {
                    // After the secondary host also fails, the flag clears so a later scroll can
                    // try again.
                    loadingMore = false;
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int code = response.code();
                // A 500 closes the body and clears the flag; every other code is decrypted and
                // parsed.
                if (code == 500){
                    response.body().close();
                    loadingMore = false;
                }else {
                    Log.i("ccf","code:"+code);
                    final  String data = AesUtils.decrypt(response.body().string().trim()).trim();
                    Log.i("ccf","数据:"+data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            try {
                                // Cleared first, so a JSON error below does not leave paging
                                // blocked.
                                loadingMore = false;
                                JSONObject jsonObject = new JSONObject(data);
                                int returnCode = jsonObject.getInt("c");
                                // Only a "c" value of 200 advances the page. Example: a successful
                                // request for page 2 leaves pageNumber at 3, even when the list is
                                // empty.
                                if (returnCode == 200){

                                    pageNumber++;
                                    aboutList.clear();

                                    // Size before appending, used as the insert start. Example: 5
                                    // rows plus 10 items and 1 ad gives notifyItemRangeInserted(5,
                                    // 11).
                                    int lastIndex = movies.size();

                                    JSONObject dataObject = jsonObject.getJSONObject("d");
                                    JSONArray aboutArray = dataObject.getJSONArray("result");
                                    String aboutStr = aboutArray.toString();

                                    aboutList = GsonUtils.fromJsonList(aboutStr, AboutInfo.class);

                                    // An empty page sets noMoreData, which stops loading until a
                                    // new video resets it.
                                    if(aboutList.isEmpty()){
                                        noMoreData = true;
                                        AppUtils.showToast(getString(R.string.detail_nomore));
                                        return;
                                    }

                                    Log.i("ccf","加载更多数据更多数据");

                                    for (int i=0; i < aboutList.size(); i++){
                                        AboutInfo aboutInfo = aboutList.get(i);
                                        Movie movie = new Movie();
                                        movie.type = 36988;
                                        movie.title = aboutInfo.getTitle();
                                        movie.actors = aboutInfo.getPlog();
                                        movie.iconurl = aboutInfo.getCover();
                                        movie._id = aboutInfo.getId();
                                        movies.add(movie);
                                    }

                                    if (PrefsHelper.getBoolean("recnative")){
                                        // At most one ad per page, after the items. Adding an
                                        // AdItem to a List<Movie> compiles because AdItem is a
                                        // Movie.
                                        AdItem adItem =  adQueue.poll();
                                        if (adItem != null){
                                            movies.add(adItem);
                                        }
                                    }


                                    detailAdapter.notifyItemRangeInserted(lastIndex,movies.size() - lastIndex);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }



                        }
                    });
                }


            }
        });
    }

    /**
     * Each call starts two requests, one per pass. Success and failure callbacks arrive later and
     * in no set order; only successes reach the queue.
     */
    private void loadNativeAds(){
        for(int i=0;i<2;i++){
            Log.i("guangg","进入循环");
            // InMobi placement id (placeholder)
            Long placeId = 0L;
            String nativeId = PrefsHelper.getString("NATIVE_ID");
            if (!TextUtils.isEmpty(nativeId)){
                // A non-empty NATIVE_ID is parsed with Long.valueOf, the same rule as the banner
                // id.
                placeId = Long.valueOf(nativeId);
            }
            InMobiNative inMobiNative = new InMobiNative(this,placeId, new InMobiNative.NativeAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                    try {
                        JSONObject adContent = new JSONObject((String) inMobiNative.getAdContent());
                        Log.d("guangg", "onAdLoadSucceeded" + adContent.toString());
                        String title = adContent.getString("title");
                        // The value is not used, but getString throws JSONException when the key
                        // is missing, so an ad without a landing URL is logged and never queued.
                        adContent.getString("landingURL");
                        JSONObject screenshots = adContent.getJSONObject("screenshots");
                        String url = screenshots.getString("url");

                        String descp = adContent.getString("description");


                        AdItem adItem = new AdItem();
                        adItem.title = title;
                        adItem.iconurl = url;
                        adItem.des = descp;
                        // The item is mapped before it is queued, so whoever polls it can already
                        // find its SDK object.
                        nativeAdMap.put(adItem,inMobiNative);

                        adQueue.offer(adItem);

                        Log.d("guangg", "Placed ad unit (" + inMobiNative.hashCode() + ") at position "  );
                    } catch (JSONException jsonException) {
                        Log.d("guangg", jsonException.toString());
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    // Failures only log; nothing is queued for them.
                    Log.d("guangg", "Failed to load ad. " + inMobiAdRequestStatus.getMessage());

                }

                @Override
                public void onAdDismissed(InMobiNative inMobiNative) {
                    Log.e("guangg", "onAdDismissed");
                }

                @Override
                public void onAdDisplayed(InMobiNative inMobiNative) {
                    Log.e("guangg", "onAdDisplayed");
                }

                @Override
                public void onUserLeftApplication(InMobiNative inMobiNative) {
                    Log.e("guangg", "onUserLeftApplication");
                }
            });
            inMobiNative.load();

        }
    }

    @Override
    public InMobiNative loadNativeAd(AdItem item) {
        // Lookup for the list adapter; it returns null for an item not in the map.
        return nativeAdMap == null ? null : nativeAdMap.get(item);
    }


    public void initNativeAd(){
        nativeAdLayout = (RelativeLayout) findViewById(R.id.detail_nativead_rel);
        nativeAdImage = (ImageView) findViewById(R.id.detail_nativead_img);
        nativeAdDes = (TextView) findViewById(R.id.detail_nativead_txt1);
        nativeAdTitle = (TextView) findViewById(R.id.detail_nativead_txt2);
        backButton = (ImageView) findViewById(R.id.detail_nativead_back);
        nativeAdStart = (ImageView) findViewById(R.id.detail_nativead_start);
        // Tapping start hides the overlay and returns the player to the playing state.
        nativeAdStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (player!=null){
                   nativeAdLayout.setVisibility(View.INVISIBLE);
                   // Tapping start hides the overlay, clears pausedByUser and resumes playback.
                   DuskyStandardVideoPlayer.pausedByUser = false;
                   player.e();
                   player.setUiWitStateAndScreen(JCVideoPlayer.CURRENT_STATE_PLAYING);
                   DuskyStandardVideoPlayer.resumeVideo();

               }
            }
        });
        nativeAdLoading = (ProgressBar) findViewById(R.id.detail_navtivead_loading);

        // Glide options for the overlay image: center crop, a placeholder while loading and
        // automatic disk caching.
        requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.nopicture).priority(Priority.NORMAL).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without setting a result.
                DetailPlayActivity2.this.finish();
            }
        });
    }

    /**
     * Fills image, description and title from the item, then binds the SDK object to the overlay.
     */
    private void bindNativeAd(final AdItem adItem){
        Glide.with(this).load(adItem.iconurl).apply(requestOptions).into(nativeAdImage);
        nativeAdDes.setText(adItem.des);
        nativeAdTitle.setText(adItem.title);
        bindNativeView(adItem);
    }

    /**
     * Binds the mapped InMobiNative to the overlay when it is still reachable, and makes the whole
     * overlay open the ad on click.
     */
    private void bindNativeView(final AdItem adItem) {
        WeakReference<InMobiNative> nativeAdRef =
                new WeakReference<InMobiNative>(nativeAdMap.get(adItem));
        if (nativeAdRef != null) {
            Log.i("hot","获取到了nativeAdRef");
            InMobiNative nativeAd = nativeAdRef.get();

            if (nativeAd != null) {
                Log.i("hot","绑定广告");
                InMobiNative.bind(nativeAdLayout, nativeAd);
            }

            nativeAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNativeAd(adItem);
                }
            });
        }else {
            InMobiNative.unbind(nativeAdLayout);
        }
    }

}
