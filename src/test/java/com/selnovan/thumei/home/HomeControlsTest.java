/*
 * Robolectric tests that drive the home activity's popups, tab picker, QR share and scan flow, and
 * stars entry, and then exercise the popup builder, the rotating notice view, the layout managers,
 * the item decorations and MyListView on their own. Each test builds its screens fresh, and the
 * small helpers here find popups, read texts and check started screens. The inherited waitFor and
 * idle calls let queued and background work land before anything is asserted. Started intents are
 * read from the shadow's queue in order, so tests discard the permission requests that come before
 * the screen they check.
 */
package com.selnovan.thumei.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnovan.thumei.Activity.DetailPlay.view.MyListView;
import com.selnovan.thumei.Activity.mine.PersonActivity;
import com.selnovan.thumei.Activity.mine.activity.SuperStarActivity;
import com.selnovan.thumei.Activity.mine.decoration.SpaceItemDecoration;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.Activity.newhomepage.adapter.FullyGridLayoutManager;
import com.selnovan.thumei.Activity.newhomepage.decoration.AlternatingItemDecoration;
import com.selnovan.thumei.Activity.newhomepage.decoration.RightSpacingDecoration;
import com.selnovan.thumei.Activity.newhomepage.layoutmanager.WrapContentGridLayoutManager;
import com.selnovan.thumei.Activity.newhomepage.layoutmanager.WrapContentLinearLayoutManager;
import com.selnovan.thumei.Activity.newhomepage.popup.CustomPopupWindow;
import com.selnovan.thumei.Activity.qr.ConfigHolder;
import com.selnovan.thumei.Activity.qr.ShowQRActivity;
import com.selnovan.thumei.Activity.qr.ui.CaptureActivity;
import com.selnovan.thumei.Activity.qr.zxing.camera.CameraManager;
import com.selnovan.thumei.Design.vsView.JDAdverView;
import com.selnovan.thumei.Design.vsView.NoticeAdapter;
import com.selnovan.thumei.Design.vsView.NoticeItem;
import com.selnovan.thumei.R;
import com.selnovan.thumei.mine.ShowQrTest;
import com.selnovan.thumei.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10, 11, 12, 15 (the home page's controls) and 34, 35, 38 (controls and layout helpers). */
public class HomeControlsTest extends AppTest {

    private static NewHomePageActivity home() {
        // setup() runs the activity through create, start and resume, so its views exist on
        // return; each call builds a new instance, so a test keeps the one reference it clicks on.
        return Robolectric.buildActivity(NewHomePageActivity.class).setup().get();
    }

    private static PopupWindow latestPopup() {
        // The shadow application remembers only the last popup shown, so read right after a click
        // it is the popup that click opened, and a later popup replaces it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        // The cast is unchecked: an id that is not a TextView throws ClassCastException, and a
        // missing id throws NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns from the queue, so each call checks
        // the next start; with none left the call chain fails with NullPointerException.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 10: text_type -> popup list of the tabs -> a pick switches to that tab. */
    @Test
    public void typePopupPicksTab() {
        NewHomePageActivity home = home();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // The tabs are filled in later than setup, so nothing about them can be read before this
        // wait.
        waitFor(() -> tabs.getTabCount() > 1);
        View type = home.findViewById(R.id.text_type);
        type.performClick();
        PopupWindow popup = latestPopup();
        RecyclerView list = popup.getContentView().findViewById(R.id.fab_recy_view);
        // Lets the popup's RecyclerView lay out, so the row at position 2 has a view holder to
        // find.
        idle();
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        // The popup row at position 2 has to show tab 2's label, so the list follows the tab
        // order.
        assertEquals(tabs.getTabAt(2).getText(), text(row, R.id.fab_item_type));
        row.performClick();
        idle();
        // One pick has three effects: the tab is selected, text_type takes its label and the popup
        // closes.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(tabs.getTabAt(2).getText(), ((TextView) type).getText().toString());
        assertFalse(popup.isShowing());
    }

    /** Job 11: user image -> popup; mine -> PersonActivity; QR -> ShowQRActivity with the update url. */
    @Test
    public void minePopupOpensPersonAndQr() {
        // With storage granted before start, the update check runs; its answer shows as a dialog,
        // which must be dismissed before the user image can be clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewHomePageActivity home = home();
        waitFor(() -> ShadowDialog.getLatestDialog() != null); // the update check answered
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.new_user_img).performClick();
        latestPopup().getContentView().findViewById(R.id.pop_mine_lin).performClick();
        // The popup closes before PersonActivity is checked as the next start.
        assertFalse(latestPopup().isShowing());
        assertStarted(home, PersonActivity.class);

        home.findViewById(R.id.new_user_img).performClick();
        latestPopup().getContentView().findViewById(R.id.pop_qr_lin).performClick();
        Intent qr = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowQRActivity.class.getName(), qr.getComponent().getClassName());
        // The codeurl extra carries the download url that the update check returned.
        assertEquals("http://app.example/download/thumei-1.1.apk", qr.getStringExtra("codeurl"));
    }

    /** Job 11: storage refused, so no update info: the QR row shows the default url's code. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrShareWithoutUpdateInfo() throws Exception {
        NewHomePageActivity home = home();
        // Denying the activity's request code 1111 gives the refused-storage path, so no update
        // info is fetched.
        home.onRequestPermissionsResult(1111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        home.findViewById(R.id.new_user_img).performClick();
        latestPopup().getContentView().findViewById(R.id.pop_qr_lin).performClick();
        // Drops the queued permission request so the next intent read is ShowQRActivity's.
        shadowOf(home).getNextStartedActivity(); // the permission request
        // ShowQRActivity is built from the exact intent the home sent; native graphics mode gives
        // it a real bitmap, which ShowQrTest decodes.
        ShowQRActivity qr = Robolectric.buildActivity(ShowQRActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("http://www.baidu.com", ShowQrTest.decode(ShowQrTest.code(qr)));
    }

    /** Job 12: new_star_txt -> SuperStarActivity. */
    @Test
    public void starsOpen() {
        NewHomePageActivity home = home();
        // Discards the permission request the home queues on start.
        shadowOf(home).getNextStartedActivity(); // the permission request
        home.findViewById(R.id.new_star_txt).performClick();
        assertStarted(home, SuperStarActivity.class);
    }

    /** Job 15: the popup's scan row asks for the camera (2541) -> CaptureActivity; a frame with a QR code -> its text toasted. */
    @Test
    public void qrScanToastsText() throws Exception {
        NewHomePageActivity home = home();
        home.findViewById(R.id.new_user_img).performClick();
        latestPopup().getContentView().findViewById(R.id.pop_scan_lin).performClick();
        // The scan row closes the popup before asking for the camera.
        assertFalse(latestPopup().isShowing());
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(2541, shadowOf(home).getLastRequestedPermission().requestCode);
        assertArrayEquals(camera, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Two starts queued from permission requests are dropped here, so the following read finds
        // CaptureActivity.
        shadowOf(home).getNextStartedActivity(); // the permission requests
        shadowOf(home).getNextStartedActivity();
        // A denial only toasts homepage_carmerapermission; only the grant on the same code 2541
        // starts CaptureActivity.
        home.onRequestPermissionsResult(2541, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.homepage_carmerapermission), ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(2541, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        // The fake holder never reports a surface by itself, so each callback is told the surface
        // exists; the loop runs over a copy, so a callback that changes the list cannot break it.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(preview.getHolder());
        }
        // The frame is sized as an NV21 preview: width*height luma bytes plus half that again for
        // chroma, e.g. 640x480 gives 307200 + 153600 = 460800 bytes.
        Point size = CameraManager.getInstance().getCameraResolution();
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // A luma of 255 everywhere makes a white image for the code to be drawn on.
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode("scanned text", BarcodeFormat.QR_CODE, 200, 200);
        // Each dark module of the 200x200 matrix sets luma to 0 at row*width+column, shifted 20 px
        // right and down; this needs a resolution of at least 220 in both directions.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    frame[(y + 20) * size.x + x + 20] = 0;
                }
            }
        }
        ((Camera.PreviewCallback) capture).onPreviewFrame(frame, null);
        assertEquals("scanned text", ShadowToast.getTextOfLatestToast());
        // A successful decode both toasts the text and finishes the capture screen.
        assertTrue(capture.isFinishing());
        // An empty result passed to the shared handler gives the homepage_error5 toast instead.
        ConfigHolder.getInstance().getHandler().handle(capture, "");
        assertEquals(home.getString(R.string.homepage_error5), ShadowToast.getTextOfLatestToast());
    }

    /** Job 34: CustomPopupWindow's builder (LoadingDialog: the update tests). */
    @Test
    public void popupBuilder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<View> created = new ArrayList<>();
        // setSize(0, 0) is not taken literally: the assertion below expects a positive width and a
        // height equal to the content's measured height.
        CustomPopupWindow popup = new CustomPopupWindow.Builder(activity).setContentViewId(R.layout.new_mineqr_pop)
                .setSize(0, 0).setAlpha(0.5f).setOnViewCreatedListener((view, layout) -> created.add(view)).build();
        assertEquals(Arrays.asList(popup.getContentView()), created);
        assertTrue(popup.getWidth() > 0 && popup.getHeight() == popup.getContentView().getMeasuredHeight());
        // build() dims the host window to the given alpha; dismiss() puts it back to 1.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        popup.showAsDropDown(activity.getWindow().getDecorView());
        popup.dismiss();
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }

    /** Job 35: JDAdverView shows two notices and scrolls to the next every 4 s, wrapping round. */
    @Test
    public void adverViewScrollsEvery4s() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson reads the unquoted names leniently, so each NoticeItem gets only a title.
        List<NoticeItem> items = new Gson().fromJson("[{title:'one'},{title:'two'},{title:'three'}]",
                new TypeToken<List<NoticeItem>>() { }.getType());
        JDAdverView adver = new JDAdverView(activity);
        adver.setAdapter(new NoticeAdapter(items));
        // The view has to be attached and laid out before its two children can be read.
        activity.setContentView(adver, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adver.start();
        // Each step shows two neighbouring notices; after the last one, the first comes round
        // again.
        String[][] shown = {{"one", "two"}, {"two", "three"}, {"three", "one"}};
        for (String[] pair : shown) {
            idle();
            assertEquals(pair[0], text(adver.getChildAt(0), R.id.ad_title));
            assertEquals(pair[1], text(adver.getChildAt(1), R.id.ad_title));
            // Moves the main looper on 5100 ms, the 4000 ms interval plus 1100 ms more, before the
            // next pair is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000 + 1100));
        }
        adver.stop();
        // An empty adapter must be accepted without throwing.
        new JDAdverView(activity).setAdapter(new NoticeAdapter(new ArrayList<>())); // no notices: nothing shown
    }

    /** A laid-out list of n rows 20 px high, data only below bound; row full is type 12588 and 40 px high, others 42587. */
    private static RecyclerView rows(Context context, RecyclerView.LayoutManager manager, int n, int bound, int full) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(context);
                // The row's view type decides its height: 40 px for 12588, 20 px for every other
                // type.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, type == 12588 ? 40 : 20));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Binding a position at or past bound throws, so the count reports more rows than
                // the data can bind.
                if (position >= bound) {
                    throw new IndexOutOfBoundsException("no row " + position); // data out of step
                }
            }

            @Override
            public int getItemCount() {
                return n;
            }

            @Override
            public int getItemViewType(int position) {
                // A full of -1 matches no position, so every row is type 42587.
                return position == full ? 12588 : 42587;
            }
        });
        // The first layout runs with no decoration; callers add their own through layout().
        return layout(list, null);
    }

    private static RecyclerView layout(RecyclerView list, RecyclerView.ItemDecoration decoration) {
        if (decoration != null) {
            // Index 0 puts the new decoration first; tests take it off again with
            // removeItemDecorationAt(0).
            list.addItemDecoration(decoration, 0);
        }
        // An exact 300x1000 frame is tall enough for every list used here, e.g. 13 rows of 20 plus
        // one of 40 make 300, so each row gets a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 1000);
        return list;
    }

    /** Left, right and bottom decoration of the row at a position. */
    private static String insets(RecyclerView list, int position) {
        // The holder is null if the position was not laid out, which would fail with
        // NullPointerException.
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        RecyclerView.LayoutManager m = list.getLayoutManager();
        return m.getLeftDecorationWidth(child) + " " + m.getRightDecorationWidth(child) + " " + m.getBottomDecorationHeight(child);
    }

    /** Job 38: the layout managers, decorations and MyListView. */
    @Test
    public void layoutHelpers() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        // WrapContent*LayoutManager: a layout against data out of step lays out instead of crashing
        rows(context, new WrapContentLinearLayoutManager(context), 5, 3, -1);
        rows(context, new WrapContentGridLayoutManager(context, 2), 5, 3, -1);

        // FullyGridLayoutManager's own measure (auto-measure overrides it): 7 items in 3 columns are 3 rows,
        // each as high as its first item
        FullyGridLayoutManager fully = new FullyGridLayoutManager(context, 3);
        // Seven items in three columns; item 3 is the 40 px type.
        RecyclerView grid = rows(context, fully, 7, 7, 3);
        // The measure spec is unbounded in height so the manager's own sum becomes the height;
        // grid.new Recycler() makes a recycler owned by that list.
        fully.onMeasure(grid.new Recycler(), new RecyclerView.State(), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Rows begin at items 0, 3 and 6, so the heights are 20, then 40 from item 3, then 20.
        assertEquals(20 + 40 + 20, grid.getMeasuredHeight());

        // AlternatingItemDecoration: 16 below the banner, cells by position, flipped after a 12588 row
        RecyclerView list = layout(rows(context, new LinearLayoutManager(context), 14, 14, 9), new AlternatingItemDecoration());
        assertEquals("0 0 16", insets(list, 0));
        // Before row 9, odd positions get left 16 only and even ones left and right 16; after it
        // the parity flips, so 10 and 11 match 1 and 2.
        assertEquals("16 0 0", insets(list, 1));
        assertEquals("16 16 0", insets(list, 2));
        assertEquals("16 0 0", insets(list, 10));
        assertEquals("16 16 0", insets(list, 11));
        // Invalidating and laying out again must give the same offsets, so the decoration keeps no
        // state that drifts between passes.
        list.invalidateItemDecorations(); // asked again: the same offsets
        layout(list, null);
        assertEquals("16 0 0", insets(list, 10));
        // RightSpacingDecoration: 16 right of every row; SpaceItemDecoration: but the last of itemCount
        list.removeItemDecorationAt(0);
        layout(list, new RightSpacingDecoration());
        assertEquals("0 16 0", insets(list, 9));
        list.removeItemDecorationAt(0);
        // With a count of 3, rows 0 and 1 get 16 on the right and row 2, the last, gets none.
        layout(list, new SpaceItemDecoration(3));
        assertEquals("0 16 0", insets(list, 1));
        assertEquals("0 0 0", insets(list, 2));

        // MyListView: unbounded, it is as high as all its rows (a ListView as one)
        ArrayAdapter<String> texts = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, "abcdef".split(""));
        ListView plain = new ListView(context);
        plain.setAdapter(texts);
        MyListView full = new MyListView(context);
        full.setAdapter(texts);
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Unbounded, a plain ListView measures only about one row's height, which is the unit the
        // next assertion multiplies by 6.
        plain.measure(unbounded, unbounded);
        full.measure(unbounded, unbounded);
        assertTrue(full.getMeasuredHeight() >= 6 * plain.getMeasuredHeight());
    }
}
