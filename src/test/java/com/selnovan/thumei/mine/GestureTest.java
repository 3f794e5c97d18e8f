/*
 * Tests pattern creation and pattern login by drawing on the real LockPatternView with synthetic
 * touch events. Each test checks the message text, the stored hash or the next screen. Patterns
 * are kept through HashFileStore under the key GesturePassword as LockPatternUtil hashes, so the
 * tests seed and compare hashes rather than cell lists. The login test also reads the view's
 * private display mode by reflection and steps the main looper to time how long an error stays
 * shown.
 */
package com.selnovan.thumei.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selnovan.thumei.Activity.mine.activity.CreateGestureActivity;
import com.selnovan.thumei.Activity.mine.activity.GestureLoginActivity;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.R;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.HashFileStore;
import com.selnovan.thumei.util.PrefsHelper;
import com.star.lockpattern.util.LockPatternUtil;
import com.star.lockpattern.widget.LockPatternView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 27 (CreateGestureActivity) and 28 (GestureLoginActivity). */
public class GestureTest extends AppTest {

    /** Draws the cells (0..8, row by row) with one finger, as a user does. */
    private static void draw(Activity a, int... cells) {
        LockPatternView v = a.findViewById(R.id.lockPatternView);
        long t = SystemClock.uptimeMillis();
        // The loop runs one step past the last cell. Step 0 is the down, the extra final step
        // repeats the last cell as the up, and the rest are moves: for 0, 1, 2, 5 that is down at
        // 0, moves to 1, 2 and 5, then up at 5.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each cell maps to the centre of its third of the view. Cell 5 is column 5 % 3 = 2
            // and row 5 / 3 = 1, so x is 2.5/3 of the width and y is 1.5/3 of the height. Event
            // times rise by 1 ms per step from the same down time.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, (c % 3 + 0.5f) * v.getWidth() / 3, (c / 3 + 0.5f) * v.getHeight() / 3, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static String message(Activity a) {
        return ((TextView) a.findViewById(R.id.messageTv)).getText().toString();
    }

    /**
     * Builds the Cell list with row c / 3 and column c % 3, matching the cell numbering in draw,
     * so hashes can be made for an expected pattern.
     */
    private static List<LockPatternView.Cell> cells(int... cells) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int c : cells) {
            list.add(LockPatternView.Cell.of(c / 3, c % 3));
        }
        return list;
    }

    /** The display mode the screen set on its pattern view. */
    private static Object mode(Activity a) throws Exception {
        // The field is read by reflection because the mode must be checked after a delay; renaming
        // the field in LockPatternView breaks this lookup.
        Field mode = LockPatternView.class.getDeclaredField("displayMode");
        mode.setAccessible(true);
        return mode.get(a.findViewById(R.id.lockPatternView));
    }

    // Job 27: too short, then drawn twice (a mismatch in between) -> saved, privacy on, closed.
    @Test
    public void createPattern() {
        CreateGestureActivity a = Robolectric.buildActivity(CreateGestureActivity.class).setup().get();
        // Three cells are below the four-point minimum, so drawing starts over.
        draw(a, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", message(a));
        draw(a, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", message(a));
        // The mismatch keeps the screen open with the first pattern still held, since the next
        // matching drawing finishes it at once.
        draw(a, 0, 1, 2, 4);
        assertEquals("与上次绘制不一致，请重新绘制", message(a));
        assertFalse(a.isFinishing());
        draw(a, 0, 1, 2, 5);
        assertTrue(a.isFinishing());
        assertArrayEquals(LockPatternUtil.patternToHash(cells(0, 1, 2, 5)), HashFileStore.readBytes("GesturePassword"));
        assertTrue(PrefsHelper.isPrivacyAccepted());
    }

    // Job 28: wrong pattern -> error shown, cleared after 600 ms; right pattern -> home.
    @Test
    public void loginWithPattern() throws Exception {
        HashFileStore.writeBytes("GesturePassword", LockPatternUtil.patternToHash(cells(0, 3, 6, 7)));
        GestureLoginActivity a = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        draw(a, 0, 3, 6, 8);
        assertEquals("手势密码错误，请重新绘制", message(a));
        // Idling 599 ms leaves the error display in place, and one more millisecond clears it, so
        // the reset delay is 600 ms.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertEquals(LockPatternView.DisplayMode.ERROR, mode(a));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(LockPatternView.DisplayMode.DEFAULT, mode(a));
        assertFalse(a.isFinishing());

        // Drawing the stored pattern correctly opens the home page and closes this screen.
        draw(a, 0, 3, 6, 7);
        assertEquals(NewHomePageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
