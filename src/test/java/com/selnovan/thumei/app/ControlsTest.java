/*
 * Exercises two base activity types and a visibility tracker built on c_2. RectScreen and
 * BaseScreen subclass AnimatedRectActivity and BaseActivity with the new_welcome_view layout, and
 * shownName reads that layout's app name back. The first test steps the main looper to follow the
 * reveal and hide progress of the wrapping AnimatedRectLayout. Tracker subclasses c_2 and holds
 * its own WebView. The second test records each listener callback as a word in order and compares
 * the list after each call.
 */
package com.selnovan.thumei.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.b.a.a.a.i.a.a_2;
import com.b.a.a.a.i.a.b_2;
import com.b.a.a.a.i.a.c_2;
import com.b.a.a.a.i.a.e;
import com.b.a.a.a.i.g;
import com.selnovan.thumei.Activity.BaseActivity;
import com.selnovan.thumei.R;
import com.selnovan.thumei.acanime.AnimatedRectActivity;
import com.selnovan.thumei.acanime.AnimatedRectLayout;
import com.selnovan.thumei.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 36 (base screens) and 40 (ad-view visibility tracker). */
public class ControlsTest extends AppTest {

    public static class RectScreen extends AnimatedRectActivity {
        @Override
        protected int getLayoutId() {
            // shownName relies on this layout's shape: its root's second child is the name
            // TextView.
            return R.layout.new_welcome_view;
        }
    }

    public static class BaseScreen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.new_welcome_view;
        }
    }

    private static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The app name in new_welcome_view, the layout shown in the given parent. */
    private static String shownName(ViewGroup parent) {
        // Expects the layout root to be the parent's first child and the name to be that root's
        // second child; any other layout throws ClassCastException or returns the wrong text.
        return ((TextView) ((ViewGroup) parent.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test // job 36: the content is wrapped in an AnimatedRectLayout revealed in 600 ms; back hides it, then closes
    public void animatedRectAndBaseScreens() {
        // Only create() runs at first, so the wrapping and a progress of 0 can be checked before
        // the activity starts.
        ActivityController<RectScreen> c = Robolectric.buildActivity(RectScreen.class,
                new Intent().putExtra("animation_type", AnimatedRectLayout.ANIMATION_WAVE_BR)).create();
        RectScreen rect = c.get();
        // The content frame's first child is the AnimatedRectLayout with the screen's layout
        // inside it, so shownName is called on the wrapper.
        AnimatedRectLayout layout = (AnimatedRectLayout) ((ViewGroup) rect.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("视频", shownName(layout));
        assertEquals(0f, layout.getProgress(), 0f);
        c.start().resume().visible();
        // 600 ms covers the whole reveal, so progress must reach exactly 1.
        idleMs(600);
        assertEquals(1f, layout.getProgress(), 0f);

        rect.onBackPressed();
        // Three single tasks move the hide only part way, so progress must lie strictly between 0
        // and 1, and the activity must not be finishing yet.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // animation frames
        }
        assertTrue(layout.getProgress() > 0 && layout.getProgress() < 1);
        assertFalse(rect.isFinishing());
        // Another 600 ms ends the hide at 0, and only then must the activity be finishing.
        idleMs(600);
        assertEquals(0f, layout.getProgress(), 0f);
        assertTrue(rect.isFinishing());

        BaseScreen base = Robolectric.buildActivity(BaseScreen.class).setup().get();
        assertEquals("视频", shownName(base.findViewById(android.R.id.content)));
    }

    /** A tracker whose ad web view is attached when its view is set. */
    static class Tracker extends c_2<View> {
        /**
         * Created from the application context along with each Tracker; u() returns this same
         * instance.
         */
        final WebView web = new WebView(RuntimeEnvironment.getApplication());

        Tracker(Context context, boolean startsLater) {
            // startsLater goes into g; the second test builds one with true and expects no
            // callback until m() is called.
            super(context, "home_banner", new g(startsLater));
        }

        @Override
        protected void q() {
            s();
        }

        @Override
        public b_2 a() {
            return new b_2("display");
        }

        @Override
        public a_2 b() {
            return new a_2("native");
        }

        @Override
        public WebView u() {
            return web;
        }
    }

    @Test // job 40: visible when a view is tracked over a ready bridge; hidden when removed; finished
    public void visibilityTracker() {
        Context ctx = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        // Each callback appends one word, so the list's text records the order: a adds finished, b
        // adds visible, c adds hidden.
        e listener = new e() {
            public void a(c_2<?> t) { heard.add("finished"); }
            public void b(c_2<?> t) { heard.add("visible"); }
            public void c(c_2<?> t) { heard.add("hidden"); }
        };
        View view = new View(ctx);
        Tracker tracker = new Tracker(ctx, false);
        tracker.a(listener);
        assertEquals("home_banner", tracker.c());
        tracker.a(view);
        assertEquals("[visible]", heard.toString());
        // A view that was never passed to a(View) must add nothing, so exactly one hidden appears
        // after the next call.
        tracker.b(new View(ctx)); // not the tracked view
        tracker.b(view);
        assertEquals("[visible, hidden]", heard.toString());
        assertEquals("stop", tracker.i().lastEvent);
        tracker.a(view);
        tracker.a(true);
        assertEquals("active", tracker.i().lastState);
        // By the time l() returns, the list must show a second visible-hidden pair and then
        // finished, and e() must be null.
        tracker.l();
        assertEquals("[visible, hidden, visible, hidden, finished]", heard.toString());
        assertNull(tracker.e());

        heard.clear();
        Tracker later = new Tracker(ctx, true); // waits for its start
        later.a(listener);
        later.a(view);
        assertEquals("[]", heard.toString());
        // Only after m() may the delayed tracker report visible for the view set above.
        later.m();
        assertEquals("[visible]", heard.toString());
        later.l();
        // For the delayed tracker, e() must instead be a com.b.a.a.a.c.b_2 whose ended flag is
        // set.
        assertTrue(((com.b.a.a.a.c.b_2) later.e()).ended);
    }
}
