package com.selnovan.thumei.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.inmobi.ads.InMobiNative;
import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.newhomepage.NewHomePageActivity;
import com.selnovan.thumei.R;
import com.selnovan.thumei.support.AppTest;
import com.tmall.ultraviewpager.UltraViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;

/** Jobs 8, 9: the hot list and a category list page on and open details or the ad. */
public class HomeListsTest extends AppTest {

    private static void handAd() throws Exception {
        InMobiNative.handAd(new JSONObject("{\"title\":\"Ad\",\"landingURL\":\"http://ad.example/land\","
                + "\"screenshots\":{\"url\":\"http://img.example/ad.png\"},\"description\":\"ad text\"}"));
    }

    /** Scrolls to the last item and waits until the list has grown (a page arrived). */
    private static void nextPage(RecyclerView list) {
        int n = list.getAdapter().getItemCount();
        list.scrollToPosition(n - 1);
        waitFor(() -> list.getAdapter().getItemCount() > n);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The title the server has under that id. */
    private static String title(int id) {
        for (JsonElement t : ApiServer.data().getAsJsonArray("titles")) {
            if (t.getAsJsonObject().get("id").getAsInt() == id) {
                return t.getAsJsonObject().get("title").getAsString();
            }
        }
        return null;
    }

    /** Asserts the home opened the detail for result 7758 with the title shown on the clicked view. */
    private static void assertDetail(NewHomePageActivity home, String shownTitle) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DetailPlayActivity2.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7758, started.requestCode & 0xffff); // a fragment's request code
        assertEquals(shownTitle, title(started.intent.getIntExtra("_id", -1)));
    }

    private static void assertLanding(NewHomePageActivity home) {
        Intent landing = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("http://ad.example/land", landing.getDataString());
    }

    /** Job 8: pages from media.example, full-width every 9th, one queued ad per page; item/banner/ad clicks. */
    @Test
    public void hotListPagesAndOpens() throws Exception {
        handAd();
        NewHomePageActivity home = Robolectric.buildActivity(NewHomePageActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.new_home_list) != null);
        RecyclerView list = home.findViewById(R.id.new_home_list);
        waitFor(() -> list.getChildCount() > 1);
        assertEquals(7, list.getAdapter().getItemCount()); // banner + page 1
        nextPage(list);
        assertTrue(ApiServer.requests.toString().contains("media.example/api2/list {\"v\":\"1\",\"q\":\"thumei\",\"appname\":\"视频\",\"page\":\"2\",\"category\":\"热门\"}"));
        assertEquals(13, list.getAdapter().getItemCount());
        nextPage(list);
        assertEquals(20, list.getAdapter().getItemCount()); // page 3 and the ad queued after page 2
        for (int i = 1; i < 20; i++) {
            assertEquals("type at " + i, i % 9 == 0 ? 12588 : 42587, list.getAdapter().getItemViewType(i));
        }
        View ad = item(list, 19);
        assertEquals("Ad", text(ad, R.id.hmnor_item_title));
        ad.performClick();
        assertLanding(home);

        View movie = item(list, 2);
        movie.performClick();
        assertDetail(home, text(movie, R.id.hmnor_item_title));

        // the banner: the start's native ad first, then 4 of the 5 tasks
        ViewGroup pages = ((UltraViewPager) item(list, 0).findViewById(R.id.new_banner_viewpager)).getViewPager();
        int ads = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            String shown = text(page, R.id.pager_textview);
            page.performClick();
            if (shown.equals("Ad")) {
                assertLanding(home);
                ads++;
            } else {
                assertDetail(home, shown);
            }
        }
        assertTrue(ads == 1 && pages.getChildCount() > 1);
    }

    /** Job 9: a category pages on from movies.example with a native ad, ends at an empty page with a toast; click -> detail. */
    @Test
    public void categoryPagesAndOpens() throws Exception {
        // 电影 gets 24 titles (4 pages): its ad lands at a random place, never the last, over 3 pages
        JsonArray titles = ApiServer.data().getAsJsonArray("titles");
        for (JsonElement t : titles.deepCopy()) {
            for (int copy = 1; copy <= 2 && t.getAsJsonObject().get("category").getAsString().equals("电影"); copy++) {
                JsonObject c = t.getAsJsonObject().deepCopy();
                c.addProperty("id", c.get("id").getAsInt() + 1000 * copy);
                titles.add(c);
            }
        }
        handAd();
        NewHomePageActivity home = Robolectric.buildActivity(NewHomePageActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 1);
        int tab = 0;
        while (!tabs.getTabAt(tab).getText().equals("电影")) {
            tab++;
        }
        tabs.getTabAt(tab).select();
        ViewPager pager = home.findViewById(R.id.viewpager);
        RecyclerView list = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.normal_frg_xrecy);
        waitFor(() -> list.getChildCount() > 1);
        assertEquals(6, list.getAdapter().getItemCount());
        for (int page = 2; page <= 4; page++) {
            nextPage(list);
            idle();
            // an ad came in front of cells already shown: each shown cell opens the title it shows
            for (int i = 0; i < list.getChildCount(); i++) {
                View cell = list.getChildAt(i);
                if (list.getChildViewHolder(cell).getItemViewType() == 0) {
                    cell.performClick();
                    assertDetail(home, text(cell, R.id.hmnor_item_title));
                }
            }
        }
        assertTrue(ApiServer.requests.toString().contains("movies.example/api2/list {\"v\":\"1\",\"q\":\"thumei\",\"appname\":\"视频\",\"page\":\"4\",\"category\":\"电影\"}"));
        int ads = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ads += list.getAdapter().getItemViewType(i);
        }
        assertTrue(ads >= 1);
        assertEquals(24 + ads, list.getAdapter().getItemCount());

        int toasts = ShadowToast.shownToastCount();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(home.getString(R.string.homepage_nomore), ShadowToast.getTextOfLatestToast());

        int first = list.getAdapter().getItemViewType(0) == 0 ? 0 : 1;
        View movie = item(list, first);
        movie.performClick();
        assertDetail(home, text(movie, R.id.hmnor_item_title));
    }

    /**
     * The home page left while a list asks the fallback host for its next page (the first host
     * refused it): the answer comes after the lists are gone and nothing fails.
     */
    private static void leaveWhilePaging(ActivityController<NewHomePageActivity> home, RecyclerView list, String host) throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ApiServer.setFailing(host, 0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        while (!ApiServer.requests.toString().contains(host + "/api2/list refused")) {
            Thread.sleep(20); // the fallback waits on the main looper meanwhile
        }
        Thread.sleep(300);
        home.pause().stop().destroy();
        waitFor(() -> ApiServer.requests.toString().contains("api2." + host + "/api2/list"));
        Thread.sleep(300);
        idle();
        assertEquals("[]", crashes.toString());
    }

    /** Jobs 8, 9: leaving the home page while the hot list or a category list pages on. */
    @Test
    public void leavingWhilePagingIsQuiet() throws Exception {
        ActivityController<NewHomePageActivity> home = Robolectric.buildActivity(NewHomePageActivity.class).setup();
        waitFor(() -> home.get().findViewById(R.id.new_home_list) != null);
        RecyclerView hot = home.get().findViewById(R.id.new_home_list);
        waitFor(() -> hot.getChildCount() > 1);
        leaveWhilePaging(home, hot, "media.example");

        ActivityController<NewHomePageActivity> again = Robolectric.buildActivity(NewHomePageActivity.class).setup();
        TabLayout tabs = again.get().findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() > 1);
        tabs.getTabAt(1).select();
        ViewPager pager = again.get().findViewById(R.id.viewpager);
        RecyclerView category = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.normal_frg_xrecy);
        waitFor(() -> category.getChildCount() > 1);
        leaveWhilePaging(again, category, "movies.example");
    }
}
