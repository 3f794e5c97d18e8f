/*
 * Lets the user set a nickname, username and password for the stored visitor account and submits
 * them to the server. onCreate finds the views, wires the back and confirm clicks, and shows the
 * saved id and names from preferences. Confirm sends a signed request built from the three fields
 * plus the stored token id and token. If the network call fails, it retries once against a second
 * host. A decrypted JSON reply whose "c" is 200 saves the values to preferences and closes the
 * screen; any other reply shows an error toast.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.thumei.R;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.AesUtils;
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
 * 完善用户信息
 */
public class PersonInfoAc extends AppCompatActivity{


    /**
     * These are assigned in initViews, so initViews must run before bindListeners and
     * fillSavedInfo, which dereference them.
     */
    ImageView backButton;
    RelativeLayout adLayout;
    TextView userIdView;
    TextView confirmButton;
    EditText nicknameEdit;
    EditText usernameEdit;
    EditText passwordEdit;
    /**
     * Shown at the start of each submitInfo call and dismissed on every final outcome; it stays up
     * while the retry runs.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_person_changed_view);
        // Order matters: listeners and saved-info filling would hit null views if run before
        // initViews.
        initViews();
        bindListeners();
        fillSavedInfo();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViews() {

        progressDialog = new ProgressDialog(PersonInfoAc.this);
        progressDialog.setMessage(this.getString(R.string.personinfo_loading));
        backButton = (ImageView) findViewById(R.id.info_back);
        userIdView = (TextView) findViewById(R.id.person_onlyid);
        confirmButton = (TextView) findViewById(R.id.changed_confirm);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (EditText) findViewById(R.id.pwd_edit);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        adLayout = (RelativeLayout) findViewById(R.id.personinfo_ad_rel);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInfoAc.this.finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the typed text, not the hints set by fillSavedInfo, so saved values must
                // be retyped to be resent.
                final String nickname = nicknameEdit.getText().toString();
                final String username = usernameEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                // All three fields must be non-empty; whitespace-only input still passes this
                // check.
                if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appname", getString(R.string.app_name));
                    FlurryAgent.logEvent("注册/修改资料", params);
                    // The first attempt uses the primary URL, and submitInfo compares against this
                    // exact string to decide whether to retry.
                    submitInfo(nickname, password, username, "http://service.example/api2/reset-visitor-info");
                }else{
                    AppUtils.showToast(getString(R.string.personinfo_tip1));
                }


            }
        });

    }

    private void fillSavedInfo() {

        // A stored value of -1 is taken as no id, and the label is then left as the layout defines
        // it.
        int tokenid = PrefsHelper.getInt("TOKENID");
        if (tokenid != -1) {
            userIdView.setText(String.valueOf(tokenid) + "(唯一ID,不可更改)");
        }

        String nickname = PrefsHelper.getString("NICKNAME");
        if (!TextUtils.isEmpty(nickname)) {
            // Saved values are set only as hints, so they appear greyed and the field's text stays
            // empty.
            nicknameEdit.setHint(nickname);
        }

        String username = PrefsHelper.getString("USERNAME");
        if (!TextUtils.isEmpty(username)) {
            usernameEdit.setHint(username);
        }



    }

    /**
     * The url argument also marks which attempt this is: the primary URL allows one fallback, and
     * any other URL does not.
     */
    private void submitInfo(final String nickname, final String password, final String username, final String url) {
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("nickname", nickname);
        // The token id is sent as its decimal string even when it is -1.
        params.put("tokenid", String.valueOf(PrefsHelper.getInt("TOKENID")));
        params.put("token", PrefsHelper.getString("TOKEN"));
        // Callbacks arrive off the main thread, hence every UI change below goes through
        // runOnUiThread.
        new OkHttpClient().newCall(AppUtils.buildSignedRequest(PersonInfoAc.this, url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Request callbackRequest, final IOException exception) {
                PersonInfoAc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failure on the primary URL retries, so a network failure sends at
                        // most two requests before the error toast.
                        if (url.equals("http://service.example/api2/reset-visitor-info")) {
                            final String api2Url = "http://api2.service.example/api2/reset-visitor-info";
                            submitInfo(nickname, password, username, api2Url);
                        } else {
                            progressDialog.dismiss();
                            AppUtils.showToast(getString(R.string.personinfo_tip2));
                        }
                    }
                });

            }

            @Override
            public void onResponse(Response callbackResponse) throws IOException {
                final int code = callbackResponse.code();
                Log.i("xxxx", "code:" + code);
                // The body is read once here, before branching, because it is needed only on the
                // non-500 path.
                final String resp = callbackResponse.body().string();
                // Only 500 counts as a server error; any other status, such as 404, goes on to
                // decryption and JSON parsing.
                if (code == 500) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            AppUtils.showToast(getString(R.string.personinfo_tip2));
                        }
                    });
                } else {
                    // The decrypted text is trimmed before parsing so that surrounding whitespace
                    // does not break the JSON parse.
                    final String decrypted = AesUtils.decrypt(resp).trim();
                    Log.i("xxxx", "newcheck:" + decrypted);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            try {
                                JSONObject res = new JSONObject(decrypted);
                                // For example, a reply of {"c":200} saves the fields and finishes,
                                // while {"c":400,"m":"taken"} shows "taken".
                                if (res.getInt("c") == 200) {

                                    PrefsHelper.putString("NICKNAME", nickname);
                                    PrefsHelper.putString("USERNAME", username);
                                    PrefsHelper.putString("PASSWORD", password);
                                    // Sets the helper's reset flag only after the server accepts
                                    // the change.
                                    PrefsHelper.setReset(true);
                                    AppUtils.showToast(getString(R.string.personinfo_tip3));
                                    finish();
                                } else {
                                    // If "m" is absent, getString throws JSONException, which
                                    // lands in the catch and shows the generic error.
                                    AppUtils.showToast(res.getString("m"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppUtils.showToast(getString(R.string.personinfo_tip2));
                            }
                        }
                    });

                }
            }

        });
    }
}
