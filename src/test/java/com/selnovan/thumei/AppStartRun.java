/*
 * Drives the app through four screens under Robolectric and writes a PNG of each. It builds
 * RootActivity and follows the intent that RootActivity started into the home page. On the home
 * page it clicks list rows from the last one upward until one starts an intent carrying an _id
 * extra, then opens that detail screen. The person and settings screens are built directly. Before
 * each save, a condition handed to waitFor and then settle give network content and images time to
 * arrive; save then draws the window's decor view into a bitmap.
 */
package com.selnovan.thumei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.RootActivity;
import com.selnovan.thumei.Activity.mine.PersonActivity;
import com.selnovan.thumei.Activity.mine.activity.SetActivity;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app from RootActivity with the API server stand-in,
 * walks to the home page, a detail page, the person page and the settings page, and saves each
 * screen as target/screenshots/NAME.png, on a phone's density. Run with: mvn test -Dtest=AppStartRun
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class AppStartRun extends AppTest {

    @Test
    public void start() throws Exception {
        Activity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // RootActivity is not replaced in place: the intent it started is read from its shadow and
        // used to build NewHomePageActivity, so the home page gets whatever extras RootActivity
        // put on it.
        Intent next = shadowOf(root).getNextStartedActivity();
        final NewHomePageActivity home = Robolectric.buildActivity(NewHomePageActivity.class, next).setup().get();
        // Both more than one tab and at least one row in new_home_list are required before saving;
        // list(home) is null-checked first in case the view isn't in the layout yet.
        waitFor(() -> ((TabLayout) home.findViewById(R.id.tabs)).getTabCount() > 1
                && list(home) != null && list(home).getChildCount() > 0);
        settle();
        save(home, "home");

        Intent detail = null;
        // Rows are tried from the last one back, and the loop stops once an intent with an _id
        // extra is found. One click can start several activities, so the inner loop drains started
        // intents until one has _id or none remain.
        for (int i = list(home).getChildCount() - 1; i >= 0 && detail == null; i--) {
            list(home).getChildAt(i).performClick();
            for (Intent started; detail == null && (started = shadowOf(home).getNextStartedActivity()) != null; ) {
                detail = started.hasExtra("_id") ? started : null;
            }
        }
        // Built from the captured intent, so the detail screen gets the clicked row's _id.
        final DetailPlayActivity2 play = Robolectric.buildActivity(DetailPlayActivity2.class, detail).setup().get();
        // More than three children means at least one row has been bound beyond the title, plot
        // and episodes rows.
        waitFor(() -> ((RecyclerView) play.findViewById(R.id.new_detail_scroll)).getChildCount() > 3);
        settle();
        save(play, "detail");

        save(Robolectric.buildActivity(PersonActivity.class).setup().get(), "person");
        save(Robolectric.buildActivity(SetActivity.class).setup().get(), "settings");
    }

    private static RecyclerView list(Activity home) {
        return home.findViewById(R.id.new_home_list);
    }

    /** Lets image loads (Glide's threads) finish and the views lay out. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idle() and a real 50 ms sleep give about one second for work on other
        // threads to finish between main-thread passes.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        // idle() comes first so pending work is handled before the frame is drawn.
        idle();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which at xxhdpi is phone-sized; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs returns false when the directory already exists, which is expected on later runs,
        // so its result is ignored.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // compress returns false when encoding fails, and the assertion turns that into a
            // failed run instead of an empty PNG passing silently.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screenshot: " + new File(dir, name + ".png").getAbsolutePath());
    }
}
