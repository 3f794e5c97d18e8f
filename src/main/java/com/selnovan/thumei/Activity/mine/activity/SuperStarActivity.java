/*
 * Lists stars in a three-column grid from one signed hot-words request, and opens
 * StarDetailActivity for the star the user taps. onCreate binds the views and the adapter before
 * loadData, because the response handler writes into that adapter and dismisses the dialog that
 * loadData shows. The request runs on OkHttp's background thread; a network failure on the primary
 * host is retried once on a backup host. Every UI change is posted back with runOnUiThread. The
 * progress dialog is dismissed on each ending path: a final failure, status 500, an empty
 * decrypted body, or a reply that reaches parsing.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnovan.thumei.Activity.mine.adapter.StarAdapter;
import com.selnovan.thumei.Activity.mine.bean.StarInfo;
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

public class SuperStarActivity extends AppCompatActivity implements StarAdapter.StarClickListener {

    private ImageView backButton;

    private RecyclerView recyclerView;

    private StarAdapter adapter;

    private ProgressDialog loadingDialog;

    private RelativeLayout adRelativeLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_superstart_view);
        initViews();
        setListeners();
        loadData();
    }

    private void initViews() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.homepage_loading));
        backButton = (ImageView) findViewById(R.id.star_back);
        recyclerView = (RecyclerView) findViewById(R.id.star_recy);
        adRelativeLayout = (RelativeLayout) findViewById(R.id.superstar_ad_rel);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new StarAdapter(this);
        adapter.setOnStarClickListener(this);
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
        loadingDialog.show();
        // Always starts at the primary host; requestHotWords switches to the backup only after a
        // failure there.
        requestHotWords("http://media.example/api2/hotwords");
    }

    /**
     * Logs the chosen star name to Flurry, then passes the name, image URL and id under
     * "actorname", "img" and "_id", the keys StarDetailActivity.readExtras reads.
     */
    @Override
    public void onStarClick(String starName, String imageUrl,int id) {
        //flurry 统计
        Map<String, String> map = new HashMap<>();
        map.put("appname", getString(R.string.app_name));
        map.put("superstar",starName);
        FlurryAgent.logEvent("选择的明星", map);
        Intent intent = new Intent(SuperStarActivity.this, StarDetailActivity.class);
        intent.putExtra("actorname", starName);
        intent.putExtra("img", imageUrl);
        intent.putExtra("_id",id);
        startActivity(intent);
    }

    private void requestHotWords(final String url) {
        // No parameter map is passed here, unlike the search request on the detail screen.
        Request request = AppUtils.buildSignedRequest(SuperStarActivity.this, url, null);
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                SuperStarActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // retry once against the backup host
                        if (url.equals("http://media.example/api2/hotwords")) {
                            // The retry starts from the UI thread; if the backup also fails, the
                            // else branch only dismisses the dialog and the grid stays as it was.
                            requestHotWords("http://api2.media.example/api2/hotwords");
                        } else {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A 500 is closed unread and only ends the dialog; any other status is decrypted
                // below.
                if (response.code() == 500) {
                    response.body().close();

                    SuperStarActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                } else {

                    // Not trimmed here, so text made only of whitespace passes the empty check and
                    // then fails in JSONObject, where the catch prints it.
                    final String json = AesUtils.decrypt(response.body().string());
                    if (!TextUtils.isEmpty(json)) {
                        SuperStarActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Dismissed before parsing, so the dialog closes even when the
                                    // lines below throw.
                                    loadingDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(json);
                                    JSONObject dataObject = jsonObject.getJSONObject("d");
                                    // Reads the array under "result" in object "d"; Gson maps each
                                    // entry to StarInfo before the list goes to the adapter.
                                    JSONArray resultArray = dataObject.getJSONArray("result");
                                    List<StarInfo> stars = GsonUtils.fromJsonList(resultArray.toString(), StarInfo.class);
                                    Log.i("check","mdata长度:" + stars.size());
                                    adapter.setStars(stars);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        Log.i("check","newcheckstr:" + json);
                    } else {
                        SuperStarActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }
}
