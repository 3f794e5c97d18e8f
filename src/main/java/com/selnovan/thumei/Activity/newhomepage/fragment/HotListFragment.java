/*
 * Shows a paged, endlessly scrolling list of movies in a six-span grid, with a recommendation
 * strip built from tasks and InMobi native ads mixed in. newInstance takes the caller's movie
 * list, puts a header entry at its front and stamps layout type codes with markAdPositions;
 * initView then builds the MovieAdapter over that same list. Scrolling near the end calls
 * loadMore, which fetches the next page, appends at most one queued ad, stamps types, appends the
 * page and then calls loadAds to request two more ads. adByItem links each AdItem to its native
 * object for loadNativeAd and onAdClick, and every detail screen opens with request code 7758.
 */
package com.selnovan.thumei.Activity.newhomepage.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.HomePage.Bean.AdItem;
import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Activity.newhomepage.decoration.AlternatingItemDecoration;
import com.selnovan.thumei.Activity.newhomepage.adapter.MovieAdapter;
import com.selnovan.thumei.Activity.newhomepage.list.AdProvider;
import com.selnovan.thumei.Activity.newhomepage.list.EndlessScrollListener;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Source.advertisement.Task;
import com.selnovan.thumei.adapter.MoviePagerAdapter;
import com.selnovan.thumei.util.AesUtils;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.MovieJsonParser;
import com.selnovan.thumei.util.PrefsHelper;
import com.flurry.android.FlurryAgent;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class HotListFragment extends BaseListFragment implements MovieAdapter.ItemClickListener, AdProvider, MoviePagerAdapter.PageClickListener {

    RecyclerView recyclerView;


    /**
     * Set once a page comes back empty; after that the scroll listener no longer calls loadMore.
     */
    private boolean noMoreData;
    String category;
    AppCompatActivity activity;
    SwipeRefreshLayout swipeLayout;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    AdItem headerAd;
    Map<String, Integer> requestParams = new HashMap<>();
    /**
     * Replaced in newInstance by the caller's list, which is then shared with MovieAdapter; pages
     * are appended to it in place.
     */
    List<Movie> movies = new ArrayList<>();
    List<Task> tasks = new ArrayList<>();
    List<Movie> recommendedMovies = new ArrayList<>();
    private MovieAdapter adapter;
    /**
     * While true, the touch listener set in initView reports touches on the list as consumed,
     * which keeps them from the RecyclerView's own touch handling.
     */
    private boolean touchBlocked = false;
    private List<ImageView> posterViews = new ArrayList<>();
    private List<TextView> scoreViews = new ArrayList<>();
    private List<TextView> titleViews = new ArrayList<>();
    private List<TextView> descViews = new ArrayList<>();
    private List<LinearLayout> cardLayouts = new ArrayList<>();
    private int pageOffset = 0;
    private int lastSize = 0;
    /**
     * True from the start of a request until a response arrives or both hosts have failed; the
     * scroll listener skips loading while it is set.
     */
    private boolean loadingMore = false;
    /**
     * The next page number to request. loadMore advances it as soon as a request is enqueued and
     * steps it back on failure.
     */
    int page = 2;
    private int doorTypeList = 1;
    private int doorTypeItem = 2;
    /**
     * Ads parsed in loadAds wait here, and each loaded page takes at most one; the blocking queue
     * lets offer and poll run without extra locking.
     */
    BlockingQueue<AdItem> adQueue = new LinkedBlockingQueue<>();
    /**
     * Keys are the AdItem objects themselves. The header ad and every ad built in loadAds are put
     * here, so loadNativeAd and onAdClick can reach the native object.
     */
    private Map<AdItem, InMobiNative> adByItem = new HashMap<>();


    public interface RefreshCallback {
        void refresh();
    }

    private RefreshCallback refreshListener;

    /**
     * The movies list passed in is kept, not copied, and gains a header entry at index 0 that the
     * caller also sees. markAdPositions starts the adCounter cycle on this first list, and later
     * pages continue the same count.
     */
    public static HotListFragment newInstance(
            List<Movie> movies,
            List<Task> tasks,
            List<Movie> recommendedMovies,
            String category,
            AppCompatActivity activity,
            InMobiNative inMobiNative,
            AdItem item) {
        HotListFragment instance = new HotListFragment();
        instance.movies = movies;

        // header entry
        Movie header = new Movie();
        header.type = 12589;
        instance.movies.add(0,header);


        instance.headerAd=item;
        // Maps the header ad to its native object only when one is supplied, so loadNativeAd can
        // return it when that row is bound.
        if(inMobiNative!=null){
            instance.adByItem.put(instance.headerAd,inMobiNative);
        }
        if(item ==null){
            Log.d("guangg","aditem是空的");
        }

        Log.i("NNB","movies初始长度:"+instance.movies.size());
        instance.markAdPositions(instance.movies);
        instance.tasks = tasks;
        instance.recommendedMovies = recommendedMovies;
        instance.category = category;
        instance.activity = activity;
        return instance;
    }

    @Override
    protected void setListeners() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing reloads nothing; it only ends the spinner after 2000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stop animation (This will be after 2 seconds)
                        swipeLayout.setRefreshing(false);
                    }
                }, 2000); // Delay in millis
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.new_swpie_layout);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.bgred));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.new_home_list);


        recyclerView.addItemDecoration(new AlternatingItemDecoration());
        // GridLayoutManager is a LinearLayoutManager, which is the type addPagingListener takes.
        GridLayoutManager mixedLayoutManager = new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(mixedLayoutManager);
        addPagingListener(mixedLayoutManager);
        List<Movie> recommendedList =new ArrayList<>();
        // With a header ad, the ad takes the first slot and the last task is left out, so the
        // strip keeps tasks.size() entries. For example, 4 tasks give the ad plus tasks 0 to 2.
        if(headerAd!=null){
            recommendedList.add(headerAd);
            for (int i = 0; i < tasks.size()-1; i++) {
                Movie movie = new Movie();
                movie.type=42587;
                Task task = tasks.get(i);
                movie._id= Integer.valueOf(task.getId());
                movie.actors = task.getMsg();
                movie.title = task.getTitle();
                movie.iconurl = task.getCover();
                movie.pingfen = task.getPinfen();
                recommendedList.add(movie);
            }
        }else {
            for (int i = 0; i < tasks.size(); i++) {
                Movie movie = new Movie();
                movie.type=42587;
                Task task = tasks.get(i);
                movie._id= Integer.valueOf(task.getId());
                movie.actors = task.getMsg();
                movie.title = task.getTitle();
                movie.iconurl = task.getCover();
                movie.pingfen = task.getPinfen();
                recommendedList.add(movie);
            }
        }

        // The adapter holds the same movies list that loadMore appends to, so each append must be
        // followed by a notify call on it.
        adapter = new MovieAdapter(getContext(), movies, recommendedList, this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchBlocked;
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.new_hot_view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 7758 is the request code of each detail screen opened here; coming back calls
            // refreshListener if one is set.
            case 7758:
                Log.i("req", "返回热门列表");
                if (refreshListener != null) {
                    refreshListener.refresh();
                }
                break;
        }
    }


    // 给RecyclerView添加分页监听器
    private void addPagingListener(final LinearLayoutManager manager) {


        try {
            // The listener's page argument is ignored, and the fragment's page field decides what
            // is requested. Nothing starts while a load is running or after an empty page.
            recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
                @Override
                public void loadMore(int page) {
                    if (!loadingMore) {
                        Log.i("sde","加载更多");
                        if(!noMoreData){
                            HotListFragment.this.loadMore("http://media.example/api2/list");
                        }

                    }

                }
            });

        } catch (Exception e) {

        }
    }


    /**
     * The page counter advances right after enqueueing, not on the response. On a failure from the
     * primary host, the counter steps back and the fallback host asks for the same page. For
     * example, page 3 is sent and the counter becomes 4; on failure it drops to 3, the fallback
     * sends 3, and the counter is 4 again. A failure there or a 500 steps it back to 3 for the next
     * scroll.
     */
    private void loadMore(String url) {
        Log.i("vvc", "loadMore开始");
        // Stays true across the retry on the fallback host, because that call sets it again.
        loadingMore = true;
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("page", String.valueOf(page));
        OkHttpClient client = new OkHttpClient();
        Request request = AppUtils.buildSignedRequest(activity, url, params);
        // OkHttp runs these callbacks off the UI thread, so list, adapter and view changes are
        // posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("vvc", "loadMore失败");
                        // A failure on the primary host retries once on the fallback host. A
                        // failure on the fallback ends the load with a toast and unblocks touches.
                        if (url.equals("http://media.example/api2/list")) {
                            // retry the same page on the fallback host
                            page--;
                            loadMore("http://api2.media.example/api2/list");
                        } else {
                            page--;
                            AppUtils.showToast(activity.getString(R.string.homepage_error6));
                            loadingMore = false;
                            touchBlocked = false;
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Cleared on the callback thread as soon as any response arrives, before its
                // status is checked.
                loadingMore = false;
                final String data = response.body().string();
                int code = response.code();
                // Only status 500 counts as failure here; every other status goes on to decryption
                // and parsing.
                if (code == 500) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("vvc", "loadMore失败");
                            page--;
                            touchBlocked = false;
                        }
                    });
                    return;
                }
                final String resultData = AesUtils.decrypt(data).trim();
                Log.i("vvc", "data:" + resultData);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("vvc", "loadMore成功");
                        // The old end of the list, taken before appending, is where the insert
                        // notice starts.
                        int originPos = movies.size();
                        List<Movie> moreMovies = MovieJsonParser.parseMovies(resultData);
                        // An empty page means the end: noMoreData is set, and scrolling triggers
                        // no more loads.
                        if (moreMovies.size() != 0) {

                            touchBlocked = true;

                            // At most one queued ad joins each page, added at its end and only
                            // when the hpenative preference is on. When the preference is off, the
                            // polled ad is dropped from the queue.
                            AdItem adToAdd = adQueue.poll();
                            if(adToAdd!=null){
                                Log.i("ddm","加入广告");
                                if(PrefsHelper.getBoolean("hpenative")) {
                                    moreMovies.add(adToAdd);
                                }
                            }
                            // The new entries get their type codes in place, continuing the cycle
                            // from earlier pages, before they are appended.
                            List<Movie> marked = markAdPositions(moreMovies);
                            movies.addAll(marked);
                            // Announces only the appended range, starting at the old size, so
                            // existing rows are not rebound.
                            adapter.notifyItemRangeInserted( originPos, marked.size());
                            touchBlocked = false;

                            // Requests two fresh ads so the queue can supply later pages.
                            loadAds();


                        } else {
                            Log.i("vvc", "加载失败,没有更多");
                            touchBlocked = false;
                            noMoreData = true;
                            AppUtils.showToast(activity.getString(R.string.homepage_nomore));
                        }
                    }
                });
            }
        });
        // Runs right after enqueueing, before either callback can step it back.
        page++;
    }



    @Override
    public void onPageClick(int position) {
        Map<String, String> event = new HashMap<>();
        event.put("appname", getString(R.string.app_name));
        event.put("moviename", tasks.get(position).getTitle());
        FlurryAgent.logEvent("banner点击", event);
        Intent intent = new Intent(activity, DetailPlayActivity2.class);
        intent.putExtra("_id", Integer.valueOf(tasks.get(position).getId()));
        startActivityForResult(intent, 7758);
    }

    /**
     * Starts two native ad requests on each call. The placement id is the built-in long unless the
     * NATIVE_ID preference holds a value. Each success parses the ad content JSON for title,
     * screenshots.url and description, builds an AdItem, maps it to its native object and queues
     * it. A missing field throws JSONException, and that ad is only logged, as are load failures.
     */
    private void loadAds() {

        //Loading ads from the server
        for (int i = 0; i < 2; i++) {
            Log.i("guangg","进入循环");
            Long placement = 1499785644261L;
            String placementString = PrefsHelper.getString("NATIVE_ID");

            if(!TextUtils.isEmpty(placementString)){
                placement = Long.valueOf(placementString);
            }
            InMobiNative nativeAd = new InMobiNative(activity, placement, new InMobiNative.NativeAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                    try {
                        JSONObject content = new JSONObject((String) inMobiNative.getAdContent());
                        Log.d("guangg", "onAdLoadSucceeded"+content.toString());
                        String title = content.getString("title");
                        String landingURL = content.getString("landingURL");
                        JSONObject screenShots= content.getJSONObject("screenshots");
                        String imgurl =screenShots.getString("url");
                        String desc=content.getString("description");
                        AdItem adItem = new AdItem();
                        adItem.title=title;
                        adItem.iconurl=imgurl;
                        adItem.des=desc;
                        adByItem.put(adItem,inMobiNative);
                        adQueue.offer(adItem);
                        Log.d("guangg", "Placed ad unit ("+inMobiNative.hashCode()+") at position " );
                    } catch (JSONException e) {
                        Log.d("guangg", e.toString());
                    }
                }

                @Override
                public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                    Log.d("guangg","Failed to load ad. "+inMobiAdRequestStatus.getMessage());
                }

                @Override
                public void onAdDismissed(InMobiNative inMobiNative) {
                    Log.e("guangg","onAdDismissed");
                }

                @Override
                public void onAdDisplayed(InMobiNative inMobiNative) {
                    Log.e("guangg","onAdDisplayed");
                }

                @Override
                public void onUserLeftApplication(InMobiNative inMobiNative) {
                    Log.e("guangg","onUserLeftApplication");
                }
            });
            nativeAd.load();
        }
    }

    @Override
    public InMobiNative loadNativeAd(AdItem item) {
        if(adByItem==null){
            return null;
        }
        if (adByItem.get(item) != null) {
            return adByItem.get(item);
        }
        return null;
    }


    private int adCounter = -1;// position counter for the layout type cycle
    /**
     * Stamps a type code on each entry and returns the same list. adCounter carries over between
     * calls and rises by one per entry. When it reaches 9, that entry gets 12588 and the counter
     * resets to 0; every other entry gets 42587. On the first list, index 9 is the first marked,
     * then every ninth entry after it, such as 18 and 27, continuing into later pages.
     */
    public List<Movie> markAdPositions(List<Movie> inputMovies){
        for(int i = 0;i<inputMovies.size();i++){
            adCounter++;
            if(adCounter == 9){
                Log.i("NNB","整个:"+inputMovies.get(i).title);
                inputMovies.get(i).type=12588;//整个
                adCounter = 0; //一轮下来
            }else {
                Log.i("NNB","两个:"+inputMovies.get(i).title);
                inputMovies.get(i).type=42587;//两个

            }
        }
        return  inputMovies;

    }

    @Override
    public void onMovieClick(Movie movie) {
        Map<String, String> event = new HashMap<>();
        event.put("moviename", movie.title);
        event.put("appname", getString(R.string.app_name));
        FlurryAgent.logEvent("item点击", event);
        Intent intent = new Intent(activity, DetailPlayActivity2.class);
        intent.putExtra("door_type", doorTypeItem);
        intent.putExtra("_id",movie._id);
        startActivityForResult(intent, 7758);
    }

    @Override
    public void onMovieSelected(int id ,String name) {
        Map<String, String> event = new HashMap<>();
        event.put("moviename", name);
        event.put("appname", getString(R.string.app_name));
        FlurryAgent.logEvent("banner点击", event);
        Intent intent = new Intent(activity, DetailPlayActivity2.class);
        intent.putExtra("_id", id);
        startActivityForResult(intent, 7758);
    }

    @Override
    public void onAdClick(AdItem item) {
        InMobiNative nativeRef = adByItem.get(item);
        WeakReference<InMobiNative> nativeAdRef = new WeakReference<>(nativeRef);
        if (nativeAdRef != null&&nativeAdRef.get()!=null) {
            Log.i("hot","不为空");
            nativeAdRef.get().reportAdClickAndOpenLandingPage(null);
        }else {
            Log.i("hot","为空");
        }

    }

}
