/*
 * Checks the collection list screen: rows built from CollectionDao, opening a detail page, and an
 * edit mode with per-row ticks, select all and delete. The steps run in one test because each
 * works on the rows left by the step before. Deletes are checked both in the RecyclerView and in
 * the DAO, so the screen and the stored data must agree.
 */
package com.selnovan.thumei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.mine.activity.CollectActvity;
import com.selnovan.thumei.Activity.newhomepage.bean.Collect;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Source.db.CollectionDao;
import com.selnovan.thumei.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 24: CollectActvity lists, edits and deletes the saved collections. */
public class CollectTest extends AppTest {

    /**
     * Sends a full back press, down then up, through dispatchKeyEvent so the activity's own key
     * handling runs, then idles so any resulting change is applied.
     */
    private static void back(CollectActvity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void editAndDelete() {
        // Three collections with ids 101 to 103, so row 2 opens id 103.
        for (int i = 1; i <= 3; i++) {
            CollectionDao.addCollection(new Collect("http://media.example/img/cover/" + i + ".png", "t" + i, "a", 100 + i), "1253");
        }
        CollectActvity a = Robolectric.buildActivity(CollectActvity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.collect_recy);
        TextView edit = a.findViewById(R.id.collect_edit);
        View empty = a.findViewById(R.id.collect_nocllect);
        idle();
        // Rows are counted as attached child views, so these counts assume every row is laid out.
        assertEquals(3, list.getChildCount());
        assertEquals(View.GONE, empty.getVisibility());
        list.getChildAt(2).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailPlayActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("_id", 0));

        // back leaves edit mode first
        edit.performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.collect_delete_lin).getVisibility());
        back(a);
        assertFalse(a.isFinishing());
        assertEquals("编辑", edit.getText().toString());

        // nothing selected -> toast; a row ticked then unticked stays, the ticked one goes (DB row too)
        edit.performClick();
        idle();
        a.findViewById(R.id.collect_delete_txt).performClick();
        assertEquals("请选中之后再进行删除操作", ShadowToast.getTextOfLatestToast());
        // Row 1 is ticked twice, which unticks it, and only row 0 stays ticked. The delete
        // therefore removes id 101 and leaves 102 and 103, with 102 first.
        list.getChildAt(1).findViewById(R.id.coll_item_check).performClick();
        list.getChildAt(1).findViewById(R.id.coll_item_check).performClick();
        list.getChildAt(0).findViewById(R.id.coll_item_check).performClick();
        a.findViewById(R.id.collect_delete_txt).performClick();
        idle();
        assertEquals(2, list.getChildCount());
        assertEquals(2, CollectionDao.listCollections("1253", 10).size());
        assertEquals(102, CollectionDao.listCollections("1253", 10).get(0).get_id());

        // after a delete, and after select all undone, nothing is ticked: toast, nothing deleted
        edit.performClick();
        idle();
        // Toasts are reset so the count below covers only this step. One toast comes from deleting
        // with nothing ticked right after the previous delete, and one from deleting after select
        // all was turned on and off.
        ShadowToast.reset();
        a.findViewById(R.id.collect_delete_txt).performClick();
        a.findViewById(R.id.collect_all_txt).performClick();
        a.findViewById(R.id.collect_all_txt).performClick();
        idle();
        a.findViewById(R.id.collect_delete_txt).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, list.getChildCount());
        assertEquals(2, CollectionDao.listCollections("1253", 10).size());

        // select all, delete -> empty text, no rows left
        a.findViewById(R.id.collect_all_txt).performClick();
        idle();
        a.findViewById(R.id.collect_delete_txt).performClick();
        idle();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, CollectionDao.listCollections("1253", 10).size());
        back(a);
        assertTrue(a.isFinishing());

        // A new activity built on the now empty DAO shows the empty-state view from the start, not
        // only after a delete.
        CollectActvity none = Robolectric.buildActivity(CollectActvity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.collect_nocllect).getVisibility());
    }
}
