/*
 * Checks the star screens against the local API server: SuperStarActivity fills a grid from the
 * hotwords endpoint, and a tap starts StarDetailActivity with the star's name, image and _id.
 * StarDetailActivity shows the actor's name and loads pages of titles until a page comes back
 * empty, then toasts, and a title tap opens DetailPlayActivity2 with that title's id.
 * ApiServer.data() shapes the answers before a screen starts, and ApiServer.requests records what
 * the app asked for.
 */
package com.selnovan.thumei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.mine.activity.StarDetailActivity;
import com.selnovan.thumei.Activity.mine.activity.SuperStarActivity;
import com.selnovan.thumei.R;
import com.selnovan.thumei.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Jobs 29 (SuperStarActivity) and 30 (StarDetailActivity). */
public class StarsTest extends AppTest {

    // Job 29: the hotwords grid; a star opens its detail screen.
    @Test
    public void starGrid() {
        SuperStarActivity a = Robolectric.buildActivity(SuperStarActivity.class).setup().get();
        RecyclerView grid = a.findViewById(R.id.star_recy);
        // The list arrives on network threads, so this waits until the grid has laid out at least
        // one child.
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertTrue(ApiServer.requests.toString().contains("media.example/api2/hotwords"));
        // The label is read before the click so the name extra can be compared with what the grid
        // showed.
        String name = ((TextView) grid.getChildAt(1).findViewById(R.id.star_item_txt)).getText().toString();
        grid.getChildAt(1).performClick();
        Intent star = shadowOf(a).getNextStartedActivity();
        assertEquals(StarDetailActivity.class.getName(), star.getComponent().getClassName());
        assertEquals(name, star.getStringExtra("actorname"));
        // The server numbers stars from 1 in list order, so the second child carries image 2.png
        // and _id 2.
        assertEquals("http://media.example/img/star/2.png", star.getStringExtra("img"));
        assertEquals(2, star.getIntExtra("_id", 0));
    }

    // Job 30: the actor's titles page by page until an empty page (toast); a title opens detail.
    @Test
    public void actorTitlesPaged() {
        // With two items a page, the five titles fill pages 1 to 3 (2, 2 and 1 items) and page 4
        // comes back empty, which triggers the end toast.
        ApiServer.data().addProperty("pageSize", 2);
        Intent in = new Intent().putExtra("actorname", "何晓月").putExtra("img", "http://media.example/img/star/1.png").putExtra("_id", 1);
        in.setClassName("com.selnovan.thumei", StarDetailActivity.class.getName());
        StarDetailActivity a = Robolectric.buildActivity(StarDetailActivity.class, in).setup().get();
        assertEquals("何晓月", ((TextView) a.findViewById(R.id.stardetail_actorname)).getText().toString());
        RecyclerView grid = a.findViewById(R.id.stardetail_recycle);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, grid.getAdapter().getItemCount());
        String log = ApiServer.requests.toString();
        // The log holds each request's decrypted params as JSON, where page is a string, hence the
        // quoted numbers.
        assertTrue(log, log.contains("\"page\":\"3\"") && log.contains("\"page\":\"4\""));

        // Runs queued layout work so the fifth child is attached before it is clicked.
        idle();
        grid.getChildAt(4).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailPlayActivity2.class.getName(), detail.getComponent().getClassName());
        String title = ((TextView) grid.getChildAt(4).findViewById(R.id.star_item_txt)).getText().toString();
        int id = 0;
        // Looks up the clicked title's id by its text in the server data; if titles repeat, the
        // last match wins.
        for (com.google.gson.JsonElement t : ApiServer.data().getAsJsonArray("titles")) {
            if (t.getAsJsonObject().get("title").getAsString().equals(title)) {
                id = t.getAsJsonObject().get("id").getAsInt();
            }
        }
        assertEquals(id, detail.getIntExtra("_id", 0));
    }
}
