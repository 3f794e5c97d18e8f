/*
 * Picks the first screen from two stored flags, starts it, and finishes itself at once, so
 * pressing back there does not return here.
 */
package com.selnovan.thumei.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.selnovan.thumei.Activity.mine.activity.GestureLoginActivity;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.util.PrefsHelper;

public class RootActivity extends AppCompatActivity {

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gesture login only when both flags are set, otherwise straight to the home page
        if (PrefsHelper.isPrivacyAccepted() && PrefsHelper.isReset()) {
            startActivity(new Intent(RootActivity.this, GestureLoginActivity.class));
        } else {
            startActivity(new Intent(RootActivity.this, NewHomePageActivity.class));
        }
        finish();
    }
}
