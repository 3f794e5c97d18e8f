/*
 * Shows one actor's page: the image and name passed in the launching Intent, plus a three-column
 * grid of titles fetched by a signed search request keyed on the actor name. onCreate builds the
 * Glide options, then reads the extras, binds the views and the scroll listener, and only then
 * loads, because loadData uses what the earlier steps fill in. Each search runs on OkHttp's
 * background thread and falls over to a backup host on a network failure. It hands the decrypted
 * JSON to the adapter on the UI thread. The loading and noMore flags are shared between
 * requestSearch and the scroll listener. They stop paging from sending a request while one is out,
 * or after a page comes back empty.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.mine.adapter.StartDetailAdapter;
import com.selnovan.thumei.Activity.mine.bean.StartDetailInfo;
import com.selnovan.thumei.Activity.newhomepage.list.EndlessScrollListener;
import com.selnovan.thumei.R;
import com.selnovan.thumei.util.AesUtils;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.GsonUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its adapter's click listener, so tapping a title opens the player screen for that
 * title's id.
 */
public class StarDetailActivity extends AppCompatActivity implements StartDetailAdapter.StartDetailClickListener {

    private String imageUrl;
    private String actorName;

    private ImageView backButton;
    private ImageView iconView;
    private RecyclerView recyclerView;

    private StartDetailAdapter adapter;

    private RequestOptions requestOptions;

    /**
     * Stays -1 when the launching Intent carries no "_id" extra.
     */
    private int starId = -1;  //演员id

    /**
     * loadFirstPage sends this value, 1 at first, and each non-empty decrypted response increments
     * it on the UI thread before parsing.
     */
    private int page = 1;

    /**
     * Set true when a search starts, and false once any response arrives or the backup host also
     * fails; loadMore sends nothing while it is true.
     */
    private boolean loading = false;
    /**
     * Set once a page decodes to an empty result list and never cleared here, so further scrolling
     * on this screen sends no more requests.
     */
    private boolean noMore = false;

    private TextView titleView;
    private TextView actorNameView;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_person_stardetail_view);
        // Built first because loadIcon applies these options to the icon load; the placeholder
        // shows while the image loads.
        requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.nopicture)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        readExtras();
        initViews();
        setListeners();
        loadData();
    }

    private void readExtras() {
        // Either extra may be null: showActorName then leaves both title views unchanged, and
        // requestSearch puts that null into the word parameter.
        imageUrl = getIntent().getStringExtra("img");
        actorName = getIntent().getStringExtra("actorname");
        starId = getIntent().getIntExtra("_id",-1);
    }

    private void initViews() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.homepage_loading));
        backButton = (ImageView) findViewById(R.id.stardetail_back);
        iconView = (ImageView) findViewById(R.id.stardetail_icon);
        recyclerView = (RecyclerView) findViewById(R.id.stardetail_recycle);
        // The same manager is handed to setupLoadMore, so the endless-scroll listener works off
        // this three-column grid.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        setupLoadMore(manager);
        titleView = (TextView) findViewById(R.id.startdetail_titlename);
        actorNameView = (TextView) findViewById(R.id.stardetail_actorname);
        adapter = new StartDetailAdapter(this);
        adapter.setOnStartDetailClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadData() {
        // Nothing here dismisses the dialog; requestSearch's callbacks do that, on a response or
        // once the backup host has also failed.
        loadingDialog.show();
        loadIcon(imageUrl);
        showActorName();
        loadFirstPage();
    }

    private void showActorName() {
        if (!TextUtils.isEmpty(actorName)){
            titleView.setText(actorName);
            actorNameView.setText(actorName);
        }
    }

    private void loadFirstPage() {
        requestSearch(actorName, page, "http://media.example/api2/search");
    }

    private void loadIcon(String url) {
        Glide.with(this).asBitmap().apply(requestOptions).load(url).into(iconView);
    }


    /**
     * Logs a Flurry event with the title and the app name, then opens DetailPlayActivity2 with the
     * clicked id under the "_id" extra, the same key this screen reads for itself.
     */
    @Override
    public void onStartDetailClick(String title,int id) {
        //flurry 统计
        Map<String, String> map = new HashMap<>();
        map.put("moviename", title);
        map.put("appname", getString(R.string.app_name));
        FlurryAgent.logEvent("banner点击",map);
        Intent intent = new Intent(StarDetailActivity.this, DetailPlayActivity2.class);
        intent.putExtra("_id",id);
        startActivity(intent);
    }

    /**
     * The page parameter hides the field of the same name, so inside this method the field is
     * reached only through StarDetailActivity.this.page.
     */
    private void requestSearch(final String keyword, final int page, final String url) {
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("word", keyword);
        params.put("page", String.valueOf(page));
        Request request = AppUtils.buildSignedRequest(StarDetailActivity.this,url, params);
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                // The retry and the cleanup touch the dialog and the flags the scroll listener
                // reads, so they run on the UI thread.
                StarDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // retry once against the backup host
                        if (url.equals("http://media.example/api2/search")) {
                            // Re-entering requestSearch sets loading true again, so paging stays
                            // blocked during the backup attempt. For example, if the primary fails
                            // and then the backup fails, the else branch clears loading and
                            // dismisses the dialog.
                            requestSearch(keyword, page, "http://api2.media.example/api2/search");
                        } else {
                            loading = false;
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Cleared on the OkHttp thread as soon as any response arrives, including status
                // 500 and bodies that decrypt to empty text.
                loading = false;
                StarDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });

                // A 500 body is closed unread and the grid is left as it is; every other status
                // code goes on to decryption.
                if (response.code() == 500) {
                    response.body().close();
                } else {
                    // Decrypted and trimmed on the background thread; text that ends up empty
                    // skips parsing and leaves page unchanged.
                    final String json = AesUtils.decrypt(response.body().string()).trim();
                    Log.i("ddm","check:" + json);
                    if (!TextUtils.isEmpty(json)) {
                        StarDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Bumped before parsing, so page advances even when the JSON
                                    // below then fails to parse.
                                    StarDetailActivity.this.page ++;
                                    JSONObject jsonObject = new JSONObject(json);
                                    // The list must sit at "result" inside object "d"; a missing
                                    // key throws JSONException, which is only printed.
                                    JSONObject dataObject = jsonObject.getJSONObject("d");
                                    JSONArray resultArray = dataObject.getJSONArray("result");
                                    List<StartDetailInfo> details = GsonUtils.fromJsonList(resultArray.toString(), StartDetailInfo.class);
                                    // An empty page shows the no-more toast and sets noMore; a
                                    // non-empty page goes to the adapter.
                                    if (details.size()==0){
                                        AppUtils.showToast(getString(R.string.detail_nomore));
                                        noMore = true;
                                    }else {
                                        adapter.setStartDetails(details);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Takes a LinearLayoutManager, which GridLayoutManager extends, so the grid's manager fits;
     * any exception while adding the listener is caught and ignored, leaving the grid without
     * paging.
     */
    private void setupLoadMore(LinearLayoutManager manager) {
        try {
            recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
                @Override
                public void loadMore(int currentPage) {
                    Log.i("sde","加载更多");
                    // Sends the page number the listener passes in, always to the primary host
                    // first, and only when no request is out and no empty page has been seen.
                    if (!loading && noMore != true) {
                        requestSearch(actorName, currentPage, "http://media.example/api2/search");
                    }
                }
            });
        } catch (Exception e) {

        }

    }
}
