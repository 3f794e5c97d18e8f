/*
 * Shows a two-column grid of movies that starts with the list from newInstance and grows a page at
 * a time: reaching the end of the scroll calls loadMovies, which sends a signed request, decrypts
 * and parses the reply and appends it on the UI thread. After each appended page, when the
 * hpenative preference is on, one InMobi native ad is loaded and inserted at a random position,
 * and adMap ties it to its native object for the adapter and for clicks. page, loading and
 * noMoreData are shared by the scroll listener and the HTTP callbacks. Movie and pager clicks open
 * the detail screen.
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
import android.widget.ImageView;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.HomePage.Bean.AdItem;
import com.selnovan.thumei.Activity.HomePage.Bean.Movie;
import com.selnovan.thumei.Activity.newhomepage.adapter.HomeListAdapter;
import com.selnovan.thumei.Activity.newhomepage.decoration.RightSpacingDecoration;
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
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalFragment extends BaseListFragment implements HomeListAdapter.OnItemClickListener, AdProvider, MoviePagerAdapter.PageClickListener {
    SwipeRefreshLayout refreshLayout;
    /**
     * Has no message handling of its own; it only serves postDelayed for the refresh spinner.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    HomeListAdapter adapter;
    AppCompatActivity activity;
    RecyclerView recyclerView;
    String category;
    /**
     * Initial page of movies handed in by newInstance and shown once initView builds the adapter.
     */
    List<Movie> movies = new ArrayList<Movie>();

    List<Movie> cachedMovies = new ArrayList<Movie>();

    List<Task> tasks = new ArrayList<Task>();

    List<ImageView> imageViews = new ArrayList<ImageView>();

    /**
     * Next page to request; it starts at 2, so the first request asks for page 2 after the list
     * given to newInstance, and loadMovies raises it after each request while its failure paths
     * lower it again.
     */
    int page = 2;
    /**
     * loading blocks a second request while one is pending; noMoreData is set once a page comes
     * back empty and nothing in this class clears it.
     */
    boolean loading = false;
    boolean noMoreData = false;
    /**
     * Start of the range for the random ad position; nothing in this class changes it from 0, so
     * each ad can land anywhere in the whole list.
     */
    private int adPosition = 0;

    /**
     * initView reads activity and movies, so the fragment must be built through this method; with
     * the plain constructor, activity and category stay null.
     */
    public static NormalFragment newInstance(List<Movie> list, String category, AppCompatActivity activity) {
        NormalFragment fragment = new NormalFragment();
        fragment.movies = list;
        fragment.category = category;
        fragment.activity = activity;
        return fragment;
    }


    @Override
    protected void setListeners() {
        // Pulling to refresh reloads nothing: the spinner just stops after 2000 ms.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.noraml_frg_swipe);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bgred));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.normal_frg_xrecy);
        // GridLayoutManager extends LinearLayoutManager, which lets setupScrollListener accept it.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RightSpacingDecoration());
        setupScrollListener(layoutManager);
        // The fragment is passed as the AdProvider, so the adapter gets native ad objects through
        // loadNativeAd(AdItem).
        adapter = new HomeListAdapter(activity, this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The first fill passes true, while loadMovies appends later pages with false.
        adapter.updateData(movies, true);

    }

    @Override
    public int getLayoutId() {
        return R.layout.new_normal_view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both detail screens are started with request code 7758; coming back from one only logs
        // the category.
        switch (requestCode) {
            case 7758:
                Log.i("req", "返回普通列表:" + category);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("vvc", "hidden:" + hidden);
    }

    /**
     * Sends one signed request for the current page of category. The callbacks hand their work to
     * the UI thread, so each of their page changes runs after the page++ at the end of this
     * method. Example: page is 2, the request goes out and page becomes 3; on failure page goes
     * back to 2 and the retry asks for page 2 again.
     */
    private void loadMovies(final String url) {

        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("page", String.valueOf(page));
        new OkHttpClient().newCall(AppUtils.buildSignedRequest(activity, url,params))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a failure on the primary host retries, once, on the backup
                                // host; loading stays true through the retry, and a failure there
                                // ends with the error toast.
                                if (url.equals("http://movies.example/api2/list")) {
                                    // retry the same page on the backup host
                                    page--;
                                    loadMovies("http://api2.movies.example/api2/list");
                                } else {
                                    // the next scroll asks for this page again
                                    page--;
                                    loading = false;
                                    AppUtils.showToast(activity.getString(R.string.homepage_error6));
                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response httpResponse) throws IOException {

                        String data;
                        // loading is cleared here on the OkHttp callback thread, before the body
                        // is decoded, so a new scroll can start the next request while this page
                        // is still being parsed.
                        loading = false;
                        data = httpResponse.body().string();
                        // Only status 500 is handled as an error; any other status goes on as an
                        // encrypted body.
                        if (httpResponse.code() == 500) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // server error: nothing is shown; the next scroll asks for
                                    // this page again
                                    page--;
                                }
                            });
                        } else {
                            // The body is decrypted and trimmed here, while the parse itself runs
                            // on the UI thread together with the adapter update.
                            data = AesUtils.decrypt(data).trim();
                            Log.i("ccf","data:"+data);
                            final String finalData = data;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    List<Movie> list = MovieJsonParser.parseMovies(finalData);
                                    // An empty page sets noMoreData and shows the no-more toast here:
                                    // the list did not grow, so no later scroll-end event fires.
                                    if (list.size() != 0) {
                                        adapter.updateData(list, false);
                                        Log.i("ddm", "长度:" + adapter.getItemCount());
                                        // The ad loads only when the hpenative preference is on,
                                        // and after updateData so the count includes the new page.
                                        // Example: 20 items plus a page of 20 gives 40, so the ad
                                        // goes at a position from 0 to 39.
                                        if (PrefsHelper.getBoolean("hpenative")) {
                                            loadNativeAd(adPosition, adapter.getItemCount());
                                        }
                                    } else {
                                        Log.i("vvh", "getVis:" + getUserVisibleHint());
                                        noMoreData = true;
                                        AppUtils.showToast(activity.getString(R.string.homepage_nomore));
                                    }

                                }
                            });

                        }
                    }
                });

        // Success does not undo this increment, so the next scroll asks for the following page.
        page++;


    }

    /**
     * position indexes tasks, so it must be below the size of tasks, and the task id must be a
     * numeric string, since Integer.valueOf throws otherwise.
     */
    @Override
    public void onPageClick(int position) {
        Intent intent = new Intent(activity, DetailPlayActivity2.class);
        intent.putExtra("_id", Integer.valueOf(tasks.get(position).getId()));
        startActivityForResult(intent, 7758);
    }

    private void setupScrollListener(final LinearLayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore(int nextPage) {
                // The nextPage argument is ignored; the fragment's own page counter decides what
                // is fetched.
                if (!loading) {
                    loadMovies("http://movies.example/api2/list");
                }
                // The two checks are independent: after the last page, each scroll to the end
                // still sends a request when none is pending and also shows the no-more toast.
                if (noMoreData) {
                    AppUtils.showToast(getString(R.string.homepage_nomore));
                }
            }
        });
    }

    @Override
    public void onMovieClick(String moviename, int id) {
        // Logs a Flurry event with the app name and movie name before opening the detail screen
        // for the movie id.
        Map<String, String> params = new HashMap<>();
        params.put("appname", getString(R.string.app_name));
        params.put("moviename", moviename);
        FlurryAgent.logEvent("item点击", params);

        Intent intent = new Intent(activity, DetailPlayActivity2.class);
        intent.putExtra("_id", id);
        startActivityForResult(intent, 7758);
    }

    /**
     * Links each inserted AdItem to the native ad it came from, for click reporting and for the
     * adapter's lookups; entries are added and never removed in this class.
     */
    private Map<AdItem, InMobiNative> adMap = new HashMap<>();

    @Override
    public void onAdClick(AdItem adItem, int position) {
        // Only items inserted by this fragment's loader have an entry; for any other item the
        // click is logged and ignored.
        InMobiNative inMobiNative = adMap.get(adItem);
        WeakReference<InMobiNative> weakReference = new WeakReference<>(inMobiNative);
        if (inMobiNative != null && weakReference.get() != null) {
            Log.i("guangg", "点击广告");

            weakReference.get().reportAdClickAndOpenLandingPage(null);
        } else {
            Log.i("guangg", "为空");

        }

    }

    /**
     * Every inserted ad is also offered to this queue; no method in this class takes from it.
     */
    BlockingQueue<AdItem> adQueue = new LinkedBlockingQueue<>();

    /**
     * Returns null for an ad this fragment did not load.
     */
    @Override
    public InMobiNative loadNativeAd(AdItem ad) {
        if (adMap == null) {
            return null;
        }
        return adMap.get(ad);
    }

    private void loadNativeAd(int startPosition, final int endPosition) {
        Log.i("guangg", "进入循环");
        Long placementId = 1234567890123L;
        // A stored NATIVE_ID replaces the built-in placement id when it is not empty; it must be a
        // numeric string, since Long.valueOf throws otherwise.
        String savedNativeId = PrefsHelper.getString("NATIVE_ID");
        if (!TextUtils.isEmpty(savedNativeId)) {
            placementId = Long.valueOf(savedNativeId);
        }
        // nextInt needs a positive bound, so endPosition must be greater than startPosition.
        // Example: start 0 and endPosition 20 give a position from 0 to 19. The position is fixed
        // before the ad loads.
        final int position = new Random().nextInt(endPosition - startPosition) + startPosition;
        Log.i("guangg", "类型:" + category + ",position:" + "" + ",maxdata:" + endPosition);

        new InMobiNative(activity, placementId, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                //获取广告
                try {
                    // Any missing field throws JSONException, which is caught below, so that ad is
                    // not inserted; landingURL is read only for this check and its value is
                    // dropped.
                    JSONObject adJsonObject = new JSONObject((String) inMobiNative.getAdContent());
                    Log.d("guangg", "onAdLoadSucceeded" + adJsonObject.toString());
                    String title = adJsonObject.getString("title");
                    adJsonObject.getString("landingURL");
                    JSONObject screenshots = adJsonObject.getJSONObject("screenshots");
                    String imageUrl = screenshots.getString("url");
                    String desc = adJsonObject.getString("description");
                    AdItem adItem = new AdItem();
                    adItem.title = title;
                    adItem.iconurl = imageUrl;
                    adItem.des = desc;
                    // The adapter grows by one here, so the range drawn for a later page's ad also
                    // counts this ad.
                    adapter.insertAd(position, adItem);
                    Log.i("ddm", "长度:" + adapter.getItemCount());

                    adMap.put(adItem, inMobiNative);
                    adQueue.offer(adItem);
                    Log.d("guangg", "Placed ad unit (" + inMobiNative.hashCode() + ") at position ");

                } catch (JSONException e) {
                    Log.d("guangg", e.toString());
                }

            }

            @Override
            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                // A failed load only logs; nothing is inserted and nothing is retried.
                Log.d("guangg", "Failed to load ad. " + inMobiAdRequestStatus.getMessage());

            }

            @Override
            public void onAdDismissed(InMobiNative inMobiNative) {
                Log.e("guangg", "onAdDismissed");
            }

            //show
            @Override
            public void onAdDisplayed(InMobiNative inMobiNative) {
                Log.e("guangg", "onAdDisplayed");
            }

            @Override
            public void onUserLeftApplication(InMobiNative inMobiNative) {
                Log.e("guangg", "onUserLeftApplication");

            }
        }).load();
        Log.i("guangg", "guanggao");
    }

}
