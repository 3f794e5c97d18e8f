/*
 * Logs a user in with a username and password and stores the returned session in preferences. The
 * login button checks that both fields are filled, shows a progress dialog, records an analytics
 * event and calls doLogin, which sends a signed request with OkHttp. A network failure against the
 * primary host is retried once on a backup host; any reply other than HTTP 500 is decrypted with
 * AesUtils and parsed as JSON whose "c", "d" and "m" fields carry the status, the user data and a
 * message. Failures are shown as toasts; success saves the session and closes the screen.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnovan.thumei.Activity.mine.bean.UserInfo;
import com.selnovan.thumei.R;
import com.selnovan.thumei.util.AesUtils;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.GsonUtils;
import com.selnovan.thumei.util.PrefsHelper;
import com.flurry.android.FlurryAgent;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录验证页
 */

public class LoginAc extends AppCompatActivity {

    ImageView backButton;
    EditText usernameEdit;
    EditText passwordEdit;
    Button loginButton;
    RelativeLayout adContainer;

    ProgressDialog progressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_person_login_view);
        initViews();
        setListeners();
        initExtras();
    }

    private void initViews() {
        // Created once and reused: the click handler shows it, and doLogin dismisses it on the
        // main thread when a reply arrives or the last retry fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("登入中，請稍後...");

        backButton = (ImageView) findViewById(R.id.login_back);
        loginButton = (Button) findViewById(R.id.login_btn);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (EditText) findViewById(R.id.pwd_edit);
        adContainer = (RelativeLayout) findViewById(R.id.login_ad_rel);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginAc.this.finish();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = usernameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // Always starts at the primary host; doLogin switches to the backup host on its
                // own.
                String url = "https://login.example/api2/login";
                // TextUtils.isEmpty only rejects empty text, so a field holding just spaces still
                // passes.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    AppUtils.showToast("請將登入資訊填寫完整");
                } else {
                    progressDialog.show();

                    Map<String, String> data = new HashMap<String, String>();
                    data.put("appname", LoginAc.this.getString(R.string.app_name));
                    // Only the app name travels with the event, not the credentials.
                    FlurryAgent.logEvent("登录", data);
                    doLogin(password, username, url);
                }
            }

        });
    }

    private void initExtras() {

    }

    private void doLogin(final String password, final String username, final String url) {
        Log.i("dwq", "username:" + username);

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);

        // A new client is built per attempt, so the retry on the backup host gets a fresh one too.
        OkHttpClient httpClient = new OkHttpClient();
        Request req = AppUtils.buildSignedRequest(this, url, params);
        httpClient.newCall(req).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // OkHttp runs callbacks on a background thread, so the retry and all UI work are
                // posted to the main thread. Comparing against the primary URL caps retries at
                // one: the primary fails, the backup URL is tried, and if that fails too the else
                // branch closes the dialog with the failure toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 重新请求
                        if ("https://login.example/api2/login".equals(url)) {
                            doLogin(password, username, "https://api2.login.example/api2/login");
                        } else {
                            progressDialog.dismiss();
                            AppUtils.showToast("登入失敗");
                        }

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final int responseCode = response.code();
                Log.i("xxxx", "code:" + responseCode);

                // The body can be read only once, so it is read here before branching, still off
                // the main thread.
                String body = response.body().string();

                // Only status 500 counts as a server error; any other status, including other 4xx
                // or 5xx codes, goes on to decryption.
                if (responseCode == 500) {
                    // 服务器有问题
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            AppUtils.showToast("登入失敗");
                        }
                    });
                } else {
                    // Decrypting and trimming happen on the background thread; only the parsing
                    // and its results run on the UI thread.
                    final String decrypted = AesUtils.decrypt(body).trim();
                    Log.i("xxxx", "newcheck received");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            try {
                                JSONObject json = new JSONObject(decrypted);
                                // A "c" of 200 means success; any other value shows the server's
                                // "m" text as the toast.
                                if (json.getInt("c") == 200) {
                                    UserInfo user = GsonUtils.fromJson(json.getString("d"), UserInfo.class);
                                    PrefsHelper.putString("NICKNAME", user.getNickname());
                                    // The stored username is the one typed in, not a value from
                                    // the reply.
                                    PrefsHelper.putString("USERNAME", username);
                                    PrefsHelper.putString("TOKEN", user.getToken());
                                    PrefsHelper.putInt("TOKENID", user.getTokenid());
                                    PrefsHelper.setLogin(true);
                                    AppUtils.showToast("登入成功");
                                    // The screen closes only after the session fields and the
                                    // login flag are saved.
                                    finish();
                                } else {
                                    AppUtils.showToast(json.getString("m"));
                                }

                            } catch (JSONException e) {
                                // A malformed reply fails the login like a 500.
                                e.printStackTrace();
                                AppUtils.showToast("登入失敗");
                            }
                        }
                    });
                }

            }
        });
    }
}
