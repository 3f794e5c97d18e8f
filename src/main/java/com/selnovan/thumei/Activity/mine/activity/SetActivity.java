/*
 * Settings screen that binds the switches for playback without Wi-Fi, the no-Wi-Fi tip and gesture
 * privacy protection to PrefsHelper flags, shows the cache size and the app version, and handles
 * logout, cache clearing and update checks. An update starts in onCheckUpdateClick and goes
 * through the network call in checkUpdate to showUpdateDialog. That dialog's positive button then
 * downloads the package with downloadUpdate, opens the URL in a browser, or sends the VersionModel
 * as a local broadcast. Background network callbacks never touch views directly: checkUpdate goes
 * back to the main thread with runOnUiThread, and downloadUpdate reports through the shared
 * handler with codes 454, 456 and 457. A downloaded package goes to the installer only if its
 * signing certificates match those of the installed app, and most steps log a Flurry event tagged
 * with the app name.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.thumei.Activity.mine.dialog.PersonMenuDialog;
import com.selnovan.thumei.Activity.mine.dialog.PrivacyDialog;
import com.selnovan.thumei.Application.Bean.VersionModel;
import com.selnovan.thumei.R;
import com.selnovan.thumei.util.AesUtils;
import com.selnovan.thumei.util.AppUtils;
import com.selnovan.thumei.util.GsonUtils;
import com.selnovan.thumei.util.HashFileStore;
import com.selnovan.thumei.util.PrefsHelper;
import com.selnovan.thumei.util.ReceiverConstants;
import com.selnovan.thumei.util.StoragePaths;
import com.selnovan.thumei.Activity.newhomepage.dialog.LoadingDialog;
import com.flurry.android.FlurryAgent;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for the logout menu dialog, the privacy dialog and the
 * loading dialog, so those dialogs call back into onLogout, onSetting, onCancel and onConfirm
 * below.
 */
public class SetActivity extends AppCompatActivity implements PersonMenuDialog.Builder.OnMenuClickListener, PrivacyDialog.Builder.OnPrivacyClickListener, LoadingDialog.Callback {
    ImageView backButton;
    SwitchCompat nowifiPlaySwitch;
    SwitchCompat nowifiTipSwitch;
    SwitchCompat privacySwitch;
    RelativeLayout privacyLine;
    RelativeLayout privacyLayout;
    LinearLayout changePrivacyLayout;
    RelativeLayout cleanCacheLayout;
    TextView cacheSizeText;
    Button logoutButton;
    LinearLayout versionLayout;
    TextView versionCodeText;
    TextView uniqueIdText;
    PersonMenuDialog logoutDialog;
    /**
     * Built the first time the user turns privacy on while no gesture password is stored, then
     * reused and shown again on later attempts.
     */
    PrivacyDialog gestureDialog;
    ProgressDialog cleanCacheDialog;
    ProgressDialog updateWaitDialog;
    /**
     * Replaced with a fresh instance at the start of each update check and filled from the parsed
     * response; the positive button of showUpdateDialog reads whatever it holds at click time.
     */
    VersionModel versionModel;

    /**
     * Shown while a package downloads; the handler updates its text and bar on code 457 and
     * dismisses it on 454 or 456.
     */
    LoadingDialog updateProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_person_set_view);

        // Order matters: initViews binds the views and dialogs that initListeners and
        // initCacheAndVersionText then dereference.
        initViews();

        initListeners();

        initCacheAndVersionText();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The privacy row appears only when both the reset and login flags are set, and this
        // method only ever makes it visible, never hides it.
        if (PrefsHelper.isReset() && PrefsHelper.isLogin()) {
            privacyLayout.setVisibility(View.VISIBLE);
        }

        // Checked on every resume, not only at creation, so the privacy rows follow the stored
        // flag after the user comes back from another screen.
        if (PrefsHelper.isPrivacyAccepted()) {
            Log.i("dddddd", "显示");
            showPrivacyViews();
        } else {
            Log.i("dddddd", "隐藏");
        }

    }

    private void initViews() {
        updateProgressDialog = new LoadingDialog(this);
        updateProgressDialog.setCallback(this);

        cleanCacheDialog = new ProgressDialog(this);
        cleanCacheDialog.setMessage(getString(R.string.set_cleancachedialog));

        updateWaitDialog = new ProgressDialog(this);
        updateWaitDialog.setMessage(getString(R.string.set_updateloading));

        backButton = (ImageView) findViewById(R.id.set_back);

        uniqueIdText = (TextView) findViewById(R.id.person_onlyid);

        privacyLine = (RelativeLayout) findViewById(R.id.set_privacy_rel_line);
        changePrivacyLayout = (LinearLayout) findViewById(R.id.set_changedprivacy_lin);

        privacySwitch = (SwitchCompat) findViewById(R.id.set_privacy_sw);
        // The checked state is set before initListeners attaches the change listener, so this
        // initial value triggers no analytics event and no dialog.
        privacySwitch.setChecked(PrefsHelper.isPrivacyAccepted());
        privacyLayout = (RelativeLayout) findViewById(R.id.set_privacy_rel);

        nowifiPlaySwitch = (SwitchCompat) findViewById(R.id.set_nowifiplay_sw);
        nowifiPlaySwitch.setChecked(PrefsHelper.isNoWifi());

        nowifiTipSwitch = (SwitchCompat) findViewById(R.id.set_nowifitip_sw);
        nowifiTipSwitch.setChecked(PrefsHelper.isNoWifiTip());

        cleanCacheLayout = (RelativeLayout) findViewById(R.id.set_clean_cache);
        cacheSizeText = (TextView) findViewById(R.id.set_cachesize);

        logoutButton = (Button) findViewById(R.id.set_logout);

        versionLayout = (LinearLayout) findViewById(R.id.set_version_lin);
        versionCodeText = (TextView) findViewById(R.id.set_versioncode);

        // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the rows around it do
        // not shift between logged-in and logged-out states.
        if (PrefsHelper.isLogin()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.INVISIBLE);
        }


    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the reset flag, logout goes through the menu dialog, which offers
                // logging out or opening the profile screen. With the flag set, the login data is
                // cleared at once. The dialog is built on the first click, and later clicks show
                // that same instance again.
                if (!PrefsHelper.isReset()) {
                    PersonMenuDialog.Builder builder = new PersonMenuDialog.Builder(SetActivity.this);
                    builder.setListener(SetActivity.this);
                    if (logoutDialog == null) {
                        logoutDialog = builder.build();

                    } else {
                        logoutDialog.show();
                    }
                } else {
                    Map<String, String> vals = new HashMap<>();
                    vals.put("appname", getString(R.string.app_name));
                    FlurryAgent.logEvent("退出登录", vals);
                    clearLoginData();
                }

            }
        });

        cleanCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> vals = new HashMap<>();
                vals.put("appname", getString(R.string.app_name));
                FlurryAgent.logEvent("清除图片缓存", vals);

                // Emptiness is judged from the label text: only the exact text 0.0B counts as
                // empty, which is the same text the clear action writes below.
                if (cacheSizeText.getText().toString().equals("0.0B")) {
                    AppUtils.showToast(getString(R.string.set_tip1));
                } else {
                    cleanCacheDialog.show();
                    // The clear runs 1.5 seconds later on the main thread through the shared
                    // handler, so the progress dialog stays visible at least that long before the
                    // cache is cleared and the label reset.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.clearCache(SetActivity.this);
                            cleanCacheDialog.dismiss();
                            AppUtils.showToast(getString(R.string.set_tip2));
                            cacheSizeText.setText("0.0B");
                        }
                    }, 1500);
                }

            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckUpdateClick();
            }
        });

        // Both Wi-Fi switches write their new value straight to preferences on every change, with
        // no confirmation step.
        nowifiPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.setNoWifi(isChecked);
            }
        });

        nowifiTipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefsHelper.setNoWifiTip(isChecked);
            }
        });

        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {

                    Map<String, String> vals = new HashMap<>();
                    vals.put("appname", getResources().getString(R.string.app_name));
                    FlurryAgent.logEvent("开启隐私保护", vals);

                    // no gesture password yet: ask the user to create one first
                    if (TextUtils.isEmpty(HashFileStore.readText("GesturePassword"))) {
                        PrivacyDialog.Builder builder = new PrivacyDialog.Builder(SetActivity.this);
                        builder.setListener(SetActivity.this);

                        if (gestureDialog == null) {
                            gestureDialog = builder.build();
                            gestureDialog.setCanceledOnTouchOutside(false);
                        } else {
                            gestureDialog.show();
                        }

                    } else {
                        // With a gesture password already stored, enabling takes effect at once:
                        // the rows appear and the flag is saved.
                        showPrivacyViews();
                        PrefsHelper.setPrivacyAccepted(isChecked);
                    }

                } else {

                    Map<String, String> vals = new HashMap<>();
                    vals.put("appname", getResources().getString(R.string.app_name));
                    FlurryAgent.logEvent("关闭隐私保护", vals);

                    // Reached both when the user unchecks the switch and when disablePrivacy
                    // itself unchecks it. In the second case disablePrivacy runs again, but its
                    // setChecked(false) changes nothing the second time, so the listener is not
                    // called again.
                    disablePrivacy();
                }

            }
        });

        changePrivacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> vals = new HashMap<>();
                vals.put("appname", getResources().getString(R.string.app_name));
                FlurryAgent.logEvent("修改隐私密码", vals);

                Intent intent = new Intent(SetActivity.this, CreateGestureActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initCacheAndVersionText() {
        // Cache size is measured synchronously on the main thread while the screen is created.
        String cacheSize = AppUtils.formatSize(AppUtils.getCacheSize(SetActivity.this));
        cacheSizeText.setText(cacheSize);

        String versionName = AppUtils.getVersionName(SetActivity.this);
        versionCodeText.setText(versionName);
    }

    //PersonMenuDialog.Builder.OnMenuClickListener
    @Override
    public void onLogout() {
        // Called from the menu dialog, which must already exist because only its own button can
        // trigger this.
        logoutDialog.dismiss();

        Map<String, String> vals = new HashMap<>();
        vals.put("appname", getString(R.string.app_name));
        vals.put("msg", "没有重新设置账号密码直接退出");
        FlurryAgent.logEvent("登录", vals);

        // Logout here clears the same stored fields as the direct path in the logout button
        // listener; only the analytics event differs.
        clearLoginData();
    }

    @Override
    public void onSetting() {
        // The profile screen is started before the dialog is dismissed, so the dialog is closed
        // even though this activity stays in the back stack.
        Intent intent = new Intent(SetActivity.this, PersonInfoAc.class);
        startActivity(intent);
        logoutDialog.dismiss();
    }

    /**
     * Clears the login state in preferences, using -1 for TOKENID and empty strings for the text
     * fields. It does not finish the activity; only the logout button is hidden.
     */
    private void clearLoginData() {
        PrefsHelper.setLogin(false);
        PrefsHelper.putString("NICKNAME", "");
        PrefsHelper.putInt("TOKENID", -1);
        PrefsHelper.putString("TOKEN", "");
        PrefsHelper.putString("USERNAME", "");

        logoutButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends a signed request built by AppUtils with no extra parameters. OkHttp runs both
     * callbacks on a background thread, which is why every UI change below goes through
     * runOnUiThread.
     */
    private void checkUpdate(final String url) {
        updateWaitDialog.show();

        Map<String, String> vals = new HashMap<>();
        vals.put("appname", getString(R.string.app_name));
        FlurryAgent.logEvent("检查更新", vals);

        // Reset before the call so a failed or empty response cannot leave a previous check's data
        // in place.
        versionModel = new VersionModel();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Call call = mOkHttpClient.newCall(AppUtils.buildSignedRequest(SetActivity.this, url, null));

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // retry once on the fallback host
                        if (url.equals("http://app.example/api2/appupdate")) {
                            checkUpdate("http://api2.app.example/api2/appupdate");
                        } else {
                            updateWaitDialog.dismiss();
                        }

                    }
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {

                // Any HTTP response, including an error status, ends the wait, so the dialog is
                // dismissed before the body is examined.
                int httpCode = response.code();

                SetActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateWaitDialog.dismiss();
                    }
                });

                // A 500 status only closes the body; the user sees no message.
                if (httpCode == 500) {
                    response.body().close();
                } else {
                    // The body is AES-decrypted with AesUtils. An empty result ends the check with
                    // no message.
                    String responseString = AesUtils.decrypt(response.body().string());
                    if (!TextUtils.isEmpty(responseString)) {
                        Log.i("online", "check:" + responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString.trim());
                            // The response wraps a status in c and the data in d. A status other
                            // than 200 shows nothing, and a missing key throws JSONException,
                            // which leads to the error toast below.
                            int code = jsonObject.getInt("c");
                            if (code == 200) {
                                //获取有效数据
                                JSONObject dataJsonObject = jsonObject.getJSONObject("d");
                                versionModel = GsonUtils.fromJson(dataJsonObject.toString(), VersionModel.class);

                                // The update field must read exactly yes to offer an update; any
                                // other value shows the up-to-date toast.
                                if (versionModel.getUpdate().equals("yes")) {

                                    SetActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUpdateDialog();
                                        }
                                    });

                                } else {
                                    SetActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtils.showToast(getString(R.string.set_tip3));
                                        }
                                    });

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SetActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.showToast(getString(R.string.homepage_error4));
                                }
                            });
                        }
                        Log.i("php", "==============:" + responseString);

                    }
                }

            }
        });

    }

    /**
     * Builds the update prompt on the main thread. Its positive button branches on the coercive
     * field of the model from the last check.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
        builder.setTitle(getString(R.string.homepage_update));
        builder.setMessage(getString(R.string.homepage_updatemsg));
        builder.setPositiveButton(getString(R.string.homepage_updateconfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Map<String, String> vals = new HashMap<>();
                vals.put("appname", getString(R.string.app_name));
                FlurryAgent.logEvent("确定更新", vals);
                FlurryAgent.logEvent("更新APP时间", vals, true);

                if (versionModel != null) {
                    // A value of 1 downloads the package inside the app, 2 hands the URL to a
                    // browser, and any other value is passed on as a local broadcast.
                    if (versionModel.getCoercive().equals("1")) {
                                /* 普通更新 */
                        downloadUpdate(versionModel.getUrl());
                        // The progress dialog opens after the request is queued. Download
                        // callbacks reach it only through the main-thread handler, so it is
                        // showing before any progress message is handled.
                        updateProgressDialog.show();

                    } else if (versionModel.getCoercive().equals("2")) {
                                /* 跳转到浏览器 */
                        //指定网址
                        Uri uri = Uri.parse(versionModel.getUrl());
                        Intent intent = new Intent();
                        intent.setData(uri);
                        // Below Android 7.0 the intent first targets the stock browser component
                        // by package and class name.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {//系统版本低于7.0
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); //指定包名,类名
                            // Without the stock browser, any browser opens the url.
                            if (intent.resolveActivity(getPackageManager()) == null) {
                                intent.setComponent(null);
                            }
                        } else {
                            intent.setAction(Intent.ACTION_VIEW);
                        }

                        startActivity(intent);

                    } else {
                        // The command map carries part, type and the model itself. Only receivers
                        // registered with LocalBroadcastManager for ReceiverConstants.receiverTag
                        // inside this app receive it.
                        Intent intent = new Intent(ReceiverConstants.receiverTag);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("part", "Update");
                        map.put("type", "update");
                        map.put("VersionModel", versionModel);
                        intent.putExtra("CMD", (HashMap) map);
                        LocalBroadcastManager.getInstance(SetActivity.this).sendBroadcast(intent);
                    }
                } else {
                    AppUtils.showToast(getString(R.string.homepage_error4));
                }

            }
        });
        builder.setNegativeButton(getString(R.string.homepage_updatecancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Map<String, String> vals = new HashMap<>();
                vals.put("appname", getString(R.string.app_name));
                FlurryAgent.logEvent("取消更新", vals);
            }
        });

        // Together with the key listener below and setCanceledOnTouchOutside(false), this leaves
        // the two buttons as the only way to close the prompt.
        AlertDialog dialog = builder.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // consume the back key so the dialog stays open
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    // Back key events with a repeat count of 0 are consumed, so back never closes
                    // the dialog.
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Unlike checkUpdate, the download uses a plain unsigned GET on the URL taken from the model.
     */
    private void downloadUpdate(final String url) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request mRequest = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(mRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.sendEmptyMessage(456);
            }

            @Override
            public void onResponse(Response response) throws IOException {

                InputStream is = null;
                FileOutputStream fos = null;
                byte[] buf = new byte[2048];
                int len = 0;
                BufferedInputStream bis = null;
                float sum = 0;
                try {
                    is = response.body().byteStream();
                    // Total size comes from the Content-Length header and is used as the divisor
                    // for the percentage.
                    long total = response.body().contentLength();
                    // The file is named after the last path segment of the URL, and any existing
                    // file with that name is deleted first, so each download starts from an empty
                    // file.
                    File file = new File(StoragePaths.downloadDir, getFileNameFromUrl(url));
                    if (file.exists()) {
                        file.delete();
                    }
                    bis = new BufferedInputStream(is);
                    fos = new FileOutputStream(file);
                    while ((len = bis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;

                        Message message = new Message();
                        message.what = 457;
                        // sum is a float, so the division is not truncated first: 512000 of
                        // 1024000 bytes gives 0.5 times 100, which is 50.
                        message.arg1 = (int) (sum / total * 100);
                        // One progress message is posted for every read, and each read is at most
                        // 2048 bytes.
                        handler.sendMessage(message);

                    }
                    fos.flush();

                    // Code 454 is posted only after the whole stream has been written and flushed,
                    // and it carries the absolute path for installApk.
                    Message message = new Message();
                    message.what = 454;
                    message.obj = file.getAbsolutePath();
                    handler.sendMessage(message);

                } catch (IOException e) {
                    // Any I/O error while reading or writing reports failure through code 456, the
                    // same code used for a failed request.
                    handler.sendEmptyMessage(456);
                } finally {
                    // Each stream is closed in its own try block, so an error while closing one
                    // does not stop the other from closing.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    // 454: download finished, 456: download failed, 457: progress update
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created without an explicit Looper in a field initializer, the handler is bound to
            // the thread that builds the activity, so its messages are handled on the main thread.
            super.handleMessage(msg);
            switch (msg.what) {
                case 454:
                    FlurryAgent.endTimedEvent("更新APP时间");
                    updateProgressDialog.dismiss();
                    String path = (String) msg.obj;
                    // finish() runs right after installApk, whether the installer was started or
                    // the package was rejected.
                    installApk(path);
                    finish();
                    break;
                case 456:

                    Map<String, String> vals = new HashMap<>();
                    vals.put("appname", getString(R.string.app_name));
                    FlurryAgent.logEvent("更新失败", vals);

                    AppUtils.showToast(getString(R.string.update_error3));
                    updateProgressDialog.dismiss();
                    break;
                case 457:
                    // arg1 holds the 0 to 100 percentage computed in downloadUpdate and is shown
                    // both as text and on the bar.
                    updateProgressDialog.setProgressText(String.valueOf(msg.arg1));
                    updateProgressDialog.setProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    private String getFileNameFromUrl(String url) {
        // Keeps the text after the last slash, so a URL ending in files/app.apk gives app.apk. A
        // string with no slash is returned whole.
        int index = url.lastIndexOf("/");
        if (index >= 0) {
            url = url.substring(index + 1, url.length());
        }
        return url;
    }

    private boolean hasAppSignature(String path) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse as a package; in that
        // case, or when no signatures are present, the check fails.
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures, in the same order, as the installed app.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(String path) {
        // A package that fails the signature check is deleted, the update error toast is shown,
        // and no install intent is sent.
        if (!hasAppSignature(path)) {
            new File(path).delete();
            AppUtils.showToast(getString(R.string.update_error3));
            return;
        }
        Intent intent = new Intent();
        File file = new File(path);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7.0 a file URI passed to another app throws FileUriExposedException, so a
        // FileProvider content URI with a read grant replaces it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, "meihu.com.empty.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    //PrivacyDialog.Builder.OnPrivacyClickListener
    @Override
    public void onCancel() {
        // Cancelling the gesture dialog turns privacy fully off again, so the switch the user just
        // checked goes back to unchecked.
        disablePrivacy();
    }

    @Override
    public void onConfirm() {
        // Confirming closes the dialog and opens the gesture creation screen.
        openGestureSetup();
    }

    private void disablePrivacy() {
        PrefsHelper.setPrivacyAccepted(false);
        // If the switch was checked, this fires the switch listener, which logs the disable event
        // and calls this method once more.
        privacySwitch.setChecked(false);

        // gestureDialog is null until the user first enables privacy without a stored password,
        // hence the null check.
        if ((gestureDialog != null) && gestureDialog.isShowing()) {
            gestureDialog.dismiss();
        }

        privacyLine.setVisibility(View.GONE);
        changePrivacyLayout.setVisibility(View.GONE);
    }

    private void openGestureSetup() {
        // onConfirm reaches this only from the dialog, but the null check also covers a call made
        // before the dialog was ever built.
        if (gestureDialog != null) {
            gestureDialog.dismiss();
        }
        Intent intent = new Intent(SetActivity.this, CreateGestureActivity.class);
        startActivity(intent);
    }

    private void showPrivacyViews() {
        // Shows the divider and the change-password row, which disablePrivacy hides with GONE.
        privacyLine.setVisibility(View.VISIBLE);
        changePrivacyLayout.setVisibility(View.VISIBLE);
    }

    private void onCheckUpdateClick() {
        // Without WRITE_EXTERNAL_STORAGE no request is sent. A dialog is shown instead, whose
        // button only closes it, and the permission itself is not requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
            builder.setTitle(getString(R.string.set_tip4));
            builder.setMessage(getString(R.string.set_tip5));
            builder.setPositiveButton(getString(R.string.homepage_updateconfirm), null);
            builder.show();
        } else {
            // Every check starts on the primary URL; checkUpdate moves to the fallback URL on
            // failure.
            checkUpdate("http://app.example/api2/appupdate");
        }
    }
}
