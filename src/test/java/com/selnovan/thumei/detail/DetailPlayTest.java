/*
 * Opens DetailPlayActivity2 for titles served by ApiServer and checks the screen against the
 * requests ApiServer logged, the rows of new_detail_scroll, toasts, and the visibility of panels
 * and ad overlays. A separate test covers LikeButton. media registers a ShadowMediaPlayer entry
 * for a title's video URL and must run before open builds the activity; open101 does both for
 * title 101 with a 60 s video that takes 1 s to prepare. later moves main-looper time by a fixed
 * span, and waitFor waits on network results. Ad content is handed in advance through the InMobi
 * handAd calls. List positions 0 to 2 are the title, plot and episodes rows, and related titles
 * start at 3.
 */
package com.selnovan.thumei.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Player.DuskyStandardVideoPlayer;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Source.db.CollectionDao;
import com.selnovan.thumei.likebtn.DotsView;
import com.selnovan.thumei.likebtn.LikeButton;
import com.selnovan.thumei.likebtn.LikeListener;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.PrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import fm.jiecao.jcvideoplayer_lib.JCMediaManager;

/** Jobs 16-20 (DetailPlayActivity2) and 37 (LikeButton with DotsView), on a phone's density (the banner area is 150px). */
@Config(qualifiers = "xxhdpi")
public class DetailPlayTest extends AppTest {

    private static ShadowMediaPlayer.MediaInfo media(int id, int durationMs, int prepareMs) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, prepareMs);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://videosite.example/video/" + id + ".mp4"), info);
        return info;
    }

    /** Opens the detail of the title id and waits for its rows. */
    private static DetailPlayActivity2 open(int id) {
        // The _id extra selects the title; more than three children means at least one related row
        // has been bound.
        DetailPlayActivity2 a = Robolectric.buildActivity(DetailPlayActivity2.class, new Intent().putExtra("_id", id)).setup().get();
        waitFor(() -> list(a).getChildCount() > 3);
        return a;
    }

    private static DetailPlayActivity2 open101() {
        media(101, 60000, 1000);
        return open(101);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(DetailPlayActivity2 a) {
        return a.findViewById(R.id.new_detail_scroll);
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void back(DetailPlayActivity2 a) {
        // Sends a full press, down then up, then gives a second of looper time so a closing panel
        // can finish before its visibility is read.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        later(1000);
    }

    private static boolean asked(String request) {
        // Each entry in ApiServer.requests is the host and path followed by the sent JSON. A full
        // prefix pins both the endpoint and every parameter, while a shorter one, as for page 3,
        // leaves the later fields free.
        for (String r : ApiServer.requests) {
            if (r.startsWith(request)) {
                return true;
            }
        }
        return false;
    }

    /** The related list scrolled to its end; waits until the list's row count changes or a toast comes. */
    private static void scrollToEnd(DetailPlayActivity2 a) {
        RecyclerView rv = list(a);
        // The row count and the toast total are captured before scrolling, so the wait ends on
        // either new rows or a new toast such as the no-more-items one. The last 100 ms lets new
        // rows lay out.
        int count = rv.getAdapter().getItemCount();
        int toasts = ShadowToast.shownToastCount();
        rv.scrollToPosition(count - 1);
        waitFor(() -> rv.getAdapter().getItemCount() != count || ShadowToast.shownToastCount() != toasts);
        later(100);
    }

    private static void handNativeAd() throws Exception {
        // Written as lenient JSON (unquoted keys, single quotes), which org.json accepts. The
        // title 广告标题 is what later assertions look for in the list and in the overlay.
        InMobiNative.handAd(new JSONObject("{title:'广告标题',landingURL:'http://ad.example/',"
                + "screenshots:{url:'http://media.example/img/ad.png'},description:'广告描述'}"));
    }

    // Job 16: the detail request fills the player and the texts.
    @Test
    public void detailById_job16() {
        DetailPlayActivity2 a = open101();
        // The whole body is pinned: v, q and appname, then id sent as the string 101.
        assertTrue(asked("videosite.example/api2/detail {\"v\":\"1\",\"q\":\"thumei\",\"appname\":\"视频\",\"id\":\"101\"}"));
        DuskyStandardVideoPlayer player = a.findViewById(R.id.new_detail_videoplayer);
        assertEquals("http://videosite.example/video/101.mp4", player.url);
        waitFor(() -> player.coverView.getDrawable() != null);
        assertEquals("雾港谜案", text(a.getWindow().getDecorView(), R.id.detail_mingzi));
        assertEquals("演员:  林远 苏晴", text(a.getWindow().getDecorView(), R.id.detail_actors1));
        assertTrue(text(a.getWindow().getDecorView(), R.id.detail_des).startsWith("剧情:  港口小城接连发生失踪案"));
        assertTrue(text(a.getWindow().getDecorView(), R.id.detail_pingfen1).matches("播放:  \\d+万次"));
        // Prepare takes 1000 ms, so one more second of looper time is enough for playback to be
        // running.
        later(1000);
        assertTrue(JCMediaManager.instance().mediaPlayer.isPlaying());
    }

    // Job 16: no _id -> nothing asked; no cover -> asked once more on the api2. host, and shown then.
    @Test
    public void noIdAsksNothing_noCoverRetriesOnApi2_job16() {
        Robolectric.buildActivity(DetailPlayActivity2.class, new Intent()).setup();
        later(2000);
        assertTrue(ApiServer.requests.toString(), ApiServer.requests.isEmpty());

        // With the first title's cover blanked, the detail request must go out twice, the second
        // time to api2.videosite.example, and the title must still be shown.
        ApiServer.data().getAsJsonArray("titles").get(0).getAsJsonObject().addProperty("cover", "");
        DetailPlayActivity2 a = open101();
        assertTrue(asked("api2.videosite.example/api2/detail"));
        assertEquals(2, ApiServer.requests.stream().filter(r -> r.contains("/api2/detail")).count());
        assertEquals("雾港谜案", text(a.getWindow().getDecorView(), R.id.detail_mingzi));
    }

    // Job 17: title, plot and episodes rows, then the relations; paging to the empty page; a related click.
    @Test
    public void relatedList_job17() throws Exception {
        handNativeAd();
        DetailPlayActivity2 a = open101();
        RecyclerView rv = list(a);
        assertEquals("雾港谜案", text(rv.getChildAt(0), R.id.new_detail_title));
        assertTrue(text(rv.getChildAt(1), R.id.new_detail_des).startsWith("剧情:  港口小城"));
        assertNotNull(rv.getChildAt(2).findViewById(R.id.new_detail_xjmore));
        assertEquals("星河彼岸", text(rv.getChildAt(3), R.id.about_title));
        // Three fixed rows plus six related rows from the first page make 9.
        assertEquals(3 + 6, rv.getAdapter().getItemCount());

        scrollToEnd(a);
        assertTrue(asked("videosite.example/api2/relations {\"v\":\"1\",\"q\":\"thumei\",\"appname\":\"视频\",\"page\":\"2\",\"id\":\"101\"}"));
        // Page 2 brings the count to 11: seven more related rows plus one row, which sits at
        // position 10 and is expected to show the native ad's title after the next scroll.
        assertEquals(3 + 7 + 1, rv.getAdapter().getItemCount());
        // Page 3 is requested but adds nothing, so the count stays at 11 and the wait ends on the
        // 没有更多了 toast.
        scrollToEnd(a);
        assertEquals("广告标题", text(rv.findViewHolderForAdapterPosition(10).itemView, R.id.about_title));
        assertTrue(asked("videosite.example/api2/relations {\"v\":\"1\",\"q\":\"thumei\",\"appname\":\"视频\",\"page\":\"3\""));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        // Scrolling back to the top and then to the end again must not ask for page 4; two seconds
        // gives any such request time to show up.
        rv.scrollToPosition(0);
        later(100);
        rv.scrollToPosition(10);
        later(2000);
        assertFalse(asked("videosite.example/api2/relations {\"v\":\"1\",\"q\":\"thumei\",\"appname\":\"视频\",\"page\":\"4\""));

        rv.scrollToPosition(3);
        later(100);
        RecyclerView.Adapter<?> shown = rv.getAdapter();
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.detail_mingzi).equals("星河彼岸"));
        assertEquals(3 + 7 + 1, shown.getItemCount()); // the rows shown while 102 loaded were left alone
        assertTrue(asked("videosite.example/api2/detail {\"v\":\"1\",\"q\":\"thumei\",\"appname\":\"视频\",\"id\":\"102\"}"));
    }

    // Job 17: the primary host failing, the relations come from the api2. host.
    @Test
    public void relationsFallBackToApi2_job17() {
        // With videosite.example failing, the relations must come from the api2 host, and the
        // count must end at 10 rather than the 11 reached in the previous test.
        ApiServer.setFailing("videosite.example", 0);
        DetailPlayActivity2 a = open101();
        scrollToEnd(a);
        assertTrue(asked("api2.videosite.example/api2/relations"));
        assertEquals(3 + 7, list(a).getAdapter().getItemCount());
    }

    // Job 18: like on the title row saves the collection for user "1253"; unlike removes it.
    @Test
    public void collect_job18() {
        DetailPlayActivity2 a = open101();
        LikeButton like = list(a).getChildAt(0).findViewById(R.id.new_detail_likebtn);
        like.performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // Collections are stored under user 1253; after one like, the newest entry must be this
        // title.
        assertEquals("雾港谜案", CollectionDao.listCollections("1253", 6).get(0).getTitle());
        like.performClick();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertNull(CollectionDao.findCollection(101, "1253"));
    }

    // Job 18: a failed load ("未知数据") can't be collected; a like while a panel is open is undone.
    @Test
    public void failedLoadNotCollected_job18() {
        DetailPlayActivity2 a = open101();
        RecyclerView rv = list(a);
        LikeButton like = rv.getChildAt(0).findViewById(R.id.new_detail_likebtn);
        // The plot panel is opened before liking, and that like must be undone, leaving the button
        // unliked and nothing stored.
        rv.getChildAt(1).findViewById(R.id.new_detail_desmore).performClick();
        later(1000);
        like.performClick();
        assertFalse(like.isLiked());
        assertNull(CollectionDao.findCollection(101, "1253"));
        back(a);

        // With every host failing with 500, clicking the first related row leads to a failed
        // detail load. The title then reads 未知数据, and a like must be refused with a toast.
        ApiServer.setFailing("*", 500);
        rv.getChildAt(3).performClick();
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.detail_mingzi).equals("未知数据"));
        like.performClick();
        assertEquals("数据未加载完成，无法收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(like.isLiked());
        assertTrue(CollectionDao.listCollections("1253", 6).isEmpty());
    }

    // Job 19: plot "more" opens the detail panel, episodes "more" the 60-episode grid; back closes
    // an open panel first, then returns 7741 with the title.
    @Test
    public void panelsAndBack_job19() {
        DetailPlayActivity2 a = open101();
        RecyclerView rv = list(a);
        rv.getChildAt(1).findViewById(R.id.new_detail_desmore).performClick();
        later(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_xq_lin).getVisibility());
        back(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.detail_xq_lin).getVisibility());

        rv.getChildAt(2).findViewById(R.id.new_detail_xjmore).performClick();
        later(1000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_xj_lin).getVisibility());
        RecyclerView grid = a.findViewById(R.id.detail_xj_recy);
        assertEquals(60, grid.getAdapter().getItemCount());
        // After tapping the fifth episode (position 4), it must show radiushape while the first
        // keeps txtshape1; the shadow reports which resource each background was made from.
        grid.getChildAt(4).performClick();
        later(100);
        assertEquals(R.drawable.radiushape, shadowOf(grid.getChildAt(4).findViewById(R.id.grid_item_txt).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.txtshape1, shadowOf(grid.getChildAt(0).findViewById(R.id.grid_item_txt).getBackground()).getCreatedFromResId());
        back(a);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.detail_xj_lin).getVisibility());
        assertFalse(a.isFinishing());

        // With no panel open, back finishes the screen with result code 7741 and the title in the
        // titlename extra.
        back(a);
        assertTrue(a.isFinishing());
        assertEquals(7741, shadowOf(a).getResultCode());
        assertEquals("雾港谜案", shadowOf(a).getResultIntent().getStringExtra("titlename"));
    }

    // Job 20: a pause shows the native ad overlay by its flag; its start button resumes playing.
    @Test
    public void pauseShowsNativeAd_job20() throws Exception {
        handNativeAd();
        DetailPlayActivity2 a = open101();
        later(1000);
        DuskyStandardVideoPlayer player = a.findViewById(R.id.new_detail_videoplayer);
        View overlay = a.findViewById(R.id.detail_nativead_rel);
        // With depasueintersi false, the first tap pauses without the overlay and the second tap
        // resumes play. With the flag true, the third tap pauses again, and now the overlay must
        // show the native ad and playback must be stopped.
        PrefsHelper.putBoolean("depasueintersi", false);
        player.startButton.performClick();
        idle();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        player.startButton.performClick();
        PrefsHelper.putBoolean("depasueintersi", true);
        player.startButton.performClick();
        idle();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("广告标题", text(overlay, R.id.detail_nativead_txt2));
        assertFalse(JCMediaManager.instance().mediaPlayer.isPlaying());
        // The overlay's start button must both hide the overlay and resume playback.
        a.findViewById(R.id.detail_nativead_start).performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(JCMediaManager.instance().mediaPlayer.isPlaying());
    }

    // Job 20: the player's banner (deplaybanner) takes its 150px below the related list.
    @Test
    public void bannerBelowList_job20() {
        PrefsHelper.putBoolean("deplaybanner", true);
        InMobiBanner.handAd(true);
        DetailPlayActivity2 a = open101();
        later(1000);
        // At xxhdpi (3x) the banner area is 150px; the list above it must still have a positive
        // height.
        assertEquals(150, a.findViewById(R.id.detail_ad_rel).getHeight());
        assertTrue(list(a).getHeight() > 0);
    }

    // Job 20: the buffering tip after 8 s only while not playing; a play error is toasted.
    @Test
    public void bufferTipAndError_job20() {
        // A 20 s prepare keeps the video loading past 8 s, so the tip must be hidden at 7000 ms
        // and shown at 8500 ms.
        media(101, 60000, 20000);
        DetailPlayActivity2 a = open(101);
        later(7000);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.new_detail_buffertip).getVisibility());
        later(1500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_detail_buffertip).getVisibility());

        DetailPlayActivity2 b = open101();
        // Title 101 is ready after 1 s, so even at 9 s the tip must stay hidden.
        later(9000);
        assertEquals(View.INVISIBLE, b.findViewById(R.id.new_detail_buffertip).getVisibility());
        // the next video, still loading after 8 s, gets the tip too
        media(102, 60000, 20000);
        list(b).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> text(b.getWindow().getDecorView(), R.id.detail_mingzi).equals("星河彼岸"));
        later(8500);
        assertEquals(View.VISIBLE, b.findViewById(R.id.new_detail_buffertip).getVisibility());

        // Pointing the title at none.mp4, which has no MediaInfo registered, makes playback fail,
        // and the error toast must appear.
        ApiServer.data().getAsJsonArray("titles").get(0).getAsJsonObject().addProperty("source", "http://videosite.example/video/none.mp4");
        open(101);
        assertEquals("播放出错，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    // Job 20: pre-roll native overlay, the stall overlay after 3 s, the pre-roll interstitial, the finish overlay.
    @Test
    public void preRollStallFinishAds_job20() throws Exception {
        handNativeAd();
        // Read once first, so a later true can only come from this test.
        InMobiInterstitial.dismissShown();
        InMobiInterstitial.handAd(true);
        // Prepare takes 1000 ms, and a 10 s underrun starts 1000 ms into playback, about 2000 ms
        // after open. The stall overlay is then due about 3 s later, near 5000 ms: it must be
        // hidden at 4500 ms and shown at 5500 ms.
        media(101, 60000, 1000).scheduleBufferUnderrunAtOffset(1000, 10000);
        DetailPlayActivity2 a = open(101);
        View overlay = a.findViewById(R.id.detail_nativead_rel);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        later(1000);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        later(3500);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        later(1000);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        list(a).getChildAt(3).performClick();
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.detail_mingzi).equals("星河彼岸"));
        assertTrue(InMobiInterstitial.dismissShown());

        // Title 103 is a 2 s video ready after 1 s, so it ends near 3000 ms. At 1500 ms the
        // overlay must be hidden; at 3500 ms the finish overlay and its start button must be
        // showing.
        media(103, 2000, 1000);
        DetailPlayActivity2 b = open(103);
        View end = b.findViewById(R.id.detail_nativead_rel);
        later(1500);
        assertEquals(View.INVISIBLE, end.getVisibility());
        later(2000);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.detail_nativead_start).getVisibility());
    }

    // Job 37: a tap likes with the dots burst, the next unlikes; the listener hears both.
    @Test
    public void likeButtonBurst_job37() {
        LikeButton button = new LikeButton(RuntimeEnvironment.getApplication());
        // The DotsView is the button's first child.
        DotsView dots = (DotsView) button.getChildAt(0);
        List<String> heard = new ArrayList<>();
        button.setOnLikeListener(new LikeListener() {
            public void onLiked(LikeButton b) { heard.add("liked"); }
            public void onUnliked(LikeButton b) { heard.add("unliked"); }
        });
        button.performClick();
        assertTrue(button.isLiked());
        later(1000);
        // One second finishes the burst at progress 1. Unliking must reset it to 0 at once, with
        // no looper time passed.
        assertEquals(1f, dots.getCurrentProgress(), 0f);
        button.performClick();
        assertFalse(button.isLiked());
        assertEquals(0f, dots.getCurrentProgress(), 0f);
        assertEquals("[liked, unliked]", heard.toString());
    }
}
