/*
 * Unlocks the app with a drawn gesture pattern and sends the user to the home screen once it
 * matches. On create it loads the stored pattern bytes, puts the screen in its default state and
 * optionally shows a banner ad; each completed drawing is then checked against those bytes by
 * LockPatternUtil.checkPattern. updateStatus is the single place that maps a result to the prompt
 * text, its color and the pattern view's display mode, using the PatternStatus enum. A match opens
 * NewHomePageActivity and finishes this one, while a miss flashes the error state and clears the
 * drawing after a short delay.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.R;
import com.selnovan.thumei.util.HashFileStore;
import com.selnovan.thumei.util.PrefsHelper;
import com.inmobi.ads.InMobiBanner;
import com.star.lockpattern.util.LockPatternUtil;
import com.star.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * 手势登录
 *
 **/
public class GestureLoginActivity extends AppCompatActivity {
    TextView messageText;
    Button forgetButton;
    RelativeLayout bannerContainer;
    private ImageView closeButton;
    /**
     * Read once in setup; every attempt is compared against this same array, so a pattern stored
     * later is only seen when the activity is created again.
     */
    private byte[] savedPattern;
    private InMobiBanner banner;

    LockPatternView patternView;
    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels a clear still pending from a previous wrong attempt, so the 600 ms timer set
            // in showError cannot wipe the new drawing mid-stroke.
            patternView.cancelClearPattern();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // A null list is ignored and the status stays as it was.
            if (pattern != null){

                if (LockPatternUtil.checkPattern(pattern, savedPattern)) {
                    updateStatus(PatternStatus.CORRECT);
                } else {
                    updateStatus(PatternStatus.ERROR);
                }
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_gesturelogin_view);

        initViews();
        // initViews has to come first: setup calls updateStatus, which writes to messageText and
        // patternView.
        setup();
        setListeners();
    }

    private void initViews() {
        patternView = (LockPatternView) findViewById(R.id.lockPatternView);

        messageText = (TextView) findViewById(R.id.messageTv);
        forgetButton = (Button) findViewById(R.id.forgetGestureBtn);
        bannerContainer = (RelativeLayout) findViewById(R.id.gesture_banner_contain);
    }

    private void setup() {
        savedPattern = HashFileStore.readBytes("GesturePassword");
        updateStatus(PatternStatus.DEFAULT);

        // The banner is only built when the "pribanner" preference is true; otherwise
        // bannerContainer keeps what the layout defines.
        boolean showAd = PrefsHelper.getBoolean("pribanner");
        if (showAd) {
            loadBanner();
        }
    }

    private void setListeners() {
        patternView.setOnPatternListener(patternListener);

        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetClick();
            }
        });
    }

    private void updateStatus(PatternStatus status) {
        messageText.setText(status.messageRes);
        messageText.setTextColor(getResources().getColor(status.colorRes));

        // DEFAULT and CORRECT both reset the pattern view to normal display; CORRECT then leaves
        // for the home screen.
        switch (status) {
            case DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case ERROR:
                showError();
                break;
            case CORRECT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                goHome();
                break;
            default:
                break;
        }
    }

    private void showError() {
        patternView.setPattern(LockPatternView.DisplayMode.ERROR);
        patternView.clearPatternDelayed(600L);
    }

    private void goHome() {
        Intent intent = new Intent(this, NewHomePageActivity.class);
        startActivity(intent);
        // Finishing removes the lock screen from the back stack, so pressing back on the home
        // screen does not return here.
        finish();
    }

    /**
     * Called when the forget-gesture button is tapped.
     */
    void onForgetClick() {
    }


    /**
     * Each constant pairs a string resource for the prompt with a color resource; updateStatus
     * resolves both.
     */
    private enum PatternStatus {

        DEFAULT(R.string.gesture_default, R.color.grey_a5a5a5),
        ERROR(R.string.gesture_error, R.color.red_f4333c),
        CORRECT(R.string.gesture_correct, R.color.grey_a5a5a5);

        private int messageRes;
        private int colorRes;

        PatternStatus(int headerMessage, int colorResId) {
            messageRes = headerMessage;
            colorRes = colorResId;
        }

    }

    private void loadBanner() {
        Log.i("guangg", "requestBannerAd");
        // RelativeLayout.LayoutParams sizes are raw pixels, so the close icon is 32 by 32 pixels
        // with a 16-pixel right margin regardless of screen density.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(32, 32);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, 16, 0);

        closeButton = new ImageView(GestureLoginActivity.this);
        closeButton.setImageResource(R.drawable.close);

        // InMobi placement id
        banner = new InMobiBanner(GestureLoginActivity.this, 0L);
        // Full width and 150 pixels tall, pinned to the bottom of the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                150);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bannerContainer.addView(banner, params);
        // Added after the banner so the close icon is drawn above it in the RelativeLayout.
        bannerContainer.addView(closeButton, lp);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the banner and the close icon together, since both were added as
                // children of this container.
                bannerContainer.removeAllViews();
            }
        });

        // The banner is attached to the view tree before load is called.
        banner.load();

    }

}
