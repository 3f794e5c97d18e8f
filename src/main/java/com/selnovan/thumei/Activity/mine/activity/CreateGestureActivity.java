/*
 * Lets the user set a gesture lock by drawing a pattern twice on a LockPatternView.
 * onPatternComplete sorts each finished drawing into a PatternStatus and passes it to
 * updateStatus. updateStatus sets the prompt text and colour from the enum, then clears the view,
 * shows the drawing in error mode, or saves. firstPattern carries the first drawing's hash between
 * the two drawings. Within this class it is only assigned while null, so a mismatched second
 * drawing leaves it in place and the user keeps retrying against the first pattern.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.selnovan.thumei.R;
import com.selnovan.thumei.util.HashFileStore;
import com.selnovan.thumei.util.PrefsHelper;
import com.star.lockpattern.util.LockPatternUtil;
import com.star.lockpattern.widget.LockPatternView;

import java.util.List;

/**
 * 设置手势密码
 *
 * The pattern is drawn twice; when both match, its hash is stored under "GesturePassword" (where
 * GestureLoginActivity reads it), privacy is switched on and the screen closes.
 **/
public class CreateGestureActivity extends AppCompatActivity {
    TextView messageText;
    LockPatternView patternView;
    /**
     * Hash of the first drawing, null until a long enough pattern has been drawn.
     */
    private byte[] firstPattern;

    private LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels the delayed clear that updateStatus scheduled, so it cannot erase the
            // drawing the user has just begun.
            patternView.cancelClearPattern();
        }

        @Override
        public void onPatternComplete(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored and leaves the state unchanged.
            if (pattern == null) {
                return;
            }
            // Fewer than four cells are rejected for both the first and the confirming drawing.
            // For example, a three-cell stroke shows LESSERROR and keeps firstPattern as it was.
            if (pattern.size() < 4) {
                updateStatus(PatternStatus.LESSERROR);
            } else if (firstPattern == null) {
                // Only the hash is kept; the confirming drawing is compared against it through
                // checkPattern rather than stored.
                firstPattern = LockPatternUtil.patternToHash(pattern);
                updateStatus(PatternStatus.CONFIRM);
            } else if (LockPatternUtil.checkPattern(pattern, firstPattern)) {
                updateStatus(PatternStatus.CORRECT);
            } else {
                // A mismatch keeps firstPattern, so the next drawing is again checked against the
                // first one.
                updateStatus(PatternStatus.CONFIRMERROR);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_gesture);

        patternView = (LockPatternView) findViewById(R.id.lockPatternView);
        messageText = (TextView) findViewById(R.id.messageTv);

        // The status is set before the listener is attached, so the default prompt shows before
        // any drawing.
        updateStatus(PatternStatus.DEFAULT);
        patternView.setOnPatternListener(patternListener);
    }

    private void updateStatus(PatternStatus status) {
        // Both the text and its colour come from the enum constant, so a new status needs its own
        // string and colour resource.
        messageText.setText(status.messageRes);
        messageText.setTextColor(getResources().getColor(status.colorRes));

        switch (status) {
            case DEFAULT:
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                break;
            case CONFIRM:
                // The first drawing is cleared so the user can draw it again.
                patternView.setPattern(LockPatternView.DisplayMode.DEFAULT);
                patternView.clearPatternDelayed(600L);
                break;
            case LESSERROR:
            case CONFIRMERROR:
                // Both errors show the drawing in error mode for 600 ms, then clear it for a
                // retry.
                patternView.setPattern(LockPatternView.DisplayMode.ERROR);
                patternView.clearPatternDelayed(600L);
                break;
            case CORRECT:
                // Saving uses firstPattern, which checkPattern has just matched against the second
                // drawing.
                savePattern();
                break;
            default:
                break;
        }
    }

    private void savePattern() {
        HashFileStore.writeBytes("GesturePassword", firstPattern);
        PrefsHelper.setPrivacyAccepted(true);
        // finish runs last, after the hash is written and privacy is switched on.
        finish();
    }

    /**
     * Each status pairs a prompt string with a text colour: grey for guidance and success, red for
     * the two error states.
     */
    private enum PatternStatus {

        DEFAULT(R.string.create_gesture_default, R.color.grey_a5a5a5),
        CONFIRM(R.string.create_gesture_confirm, R.color.grey_a5a5a5),
        LESSERROR(R.string.create_gesture_less_error, R.color.red_f4333c),
        CONFIRMERROR(R.string.create_gesture_confirm_error, R.color.red_f4333c),
        CORRECT(R.string.create_gesture_correct, R.color.grey_a5a5a5);

        private int messageRes;
        private int colorRes;

        PatternStatus(int headerMessage, int colorResId) {
            messageRes = headerMessage;
            colorRes = colorResId;
        }

    }
}
