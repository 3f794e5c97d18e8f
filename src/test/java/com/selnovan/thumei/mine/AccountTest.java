/*
 * Exercises the account screens: the person page with its collection preview and navigation rows,
 * login against ApiServer, the profile edit form, and the feedback screen's back button. State
 * passes through PrefsHelper and CollectionDao, so tests seed preferences or collections before
 * building an activity and check the stored values afterwards. ApiServer failure switches steer
 * login through refusal, a server error and a host fallback.
 */
package com.selnovan.thumei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.mine.PersonActivity;
import com.selnovan.thumei.Activity.mine.activity.CollectActvity;
import com.selnovan.thumei.Activity.mine.activity.FeedBackAc;
import com.selnovan.thumei.Activity.mine.activity.LoginAc;
import com.selnovan.thumei.Activity.mine.activity.PersonInfoAc;
import com.selnovan.thumei.Activity.mine.activity.SetActivity;
import com.selnovan.thumei.Activity.newhomepage.bean.Collect;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Source.db.CollectionDao;
import com.selnovan.thumei.support.AppTest;
import com.selnovan.thumei.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Jobs 21 (PersonActivity), 22 (LoginAc), 23 (PersonInfoAc), 25 (FeedBackAc). */
public class AccountTest extends AppTest {

    /**
     * Pops the next started intent and returns its target class name. If no activity was started,
     * the intent is null and the call throws, so a missing navigation shows as an error.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sets the text without simulating key presses; the cast fails if the id is not an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // Job 21: name, six collections (click -> detail), the four rows.
    @Test
    public void personPage() {
        // Seven collections with ids 101 to 107 are stored under key 1253, one more than the six
        // the page shows.
        for (int i = 1; i <= 7; i++) {
            CollectionDao.addCollection(new Collect("http://media.example/img/cover/" + i + ".png", "t" + i, "a", 100 + i), "1253");
        }
        PersonActivity p = Robolectric.buildActivity(PersonActivity.class).setup().get();
        // No login is set yet, so the name view shows the logged-out label.
        assertEquals("未登录", ((TextView) p.findViewById(R.id.person_id)).getText().toString());
        RecyclerView list = p.findViewById(R.id.person_collect_recy);
        // Idling lets the collection list load before the adapter is counted.
        idle();
        assertEquals(6, list.getAdapter().getItemCount());
        // Child 1 is the second row. With rows in insertion order, that is the item built with 100
        // + 2, so the detail intent carries _id 102.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(p).getNextStartedActivity();
        assertEquals(DetailPlayActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("_id", 0));

        p.findViewById(R.id.person_feedback_lin).performClick();
        assertEquals(FeedBackAc.class.getName(), next(p));
        p.findViewById(R.id.person_set_lin).performClick();
        assertEquals(SetActivity.class.getName(), next(p));
        p.findViewById(R.id.person_collect_lin).performClick();
        assertEquals(CollectActvity.class.getName(), next(p));
        p.findViewById(R.id.person_login_lin).performClick();
        assertEquals(LoginAc.class.getName(), next(p));

        // A fresh activity is built after the login state changes. With login set, the same login
        // row opens the profile editor instead of the login screen.
        PrefsHelper.putString("NICKNAME", "演示用户");
        PrefsHelper.setLogin(true);
        p = Robolectric.buildActivity(PersonActivity.class).setup().get();
        assertEquals("演示用户", ((TextView) p.findViewById(R.id.person_id)).getText().toString());
        p.findViewById(R.id.person_login_lin).performClick();
        assertEquals(PersonInfoAc.class.getName(), next(p));
    }

    // Job 22: empty field -> toast; right account over https -> stored, toast, closed.
    @Test
    public void login() {
        // Only the user name is filled, so the empty password alone triggers the incomplete-form
        // toast.
        LoginAc a = Robolectric.buildActivity(LoginAc.class).setup().get();
        type(a, R.id.username_edit, "demo");
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("請將登入資訊填寫完整", ShadowToast.getTextOfLatestToast());

        type(a, R.id.pwd_edit, "demo123");
        a.findViewById(R.id.login_btn).performClick();
        // The test waits for the screen to close before reading the values stored from the login
        // reply.
        waitFor(a::isFinishing);
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("演示用户", PrefsHelper.getString("NICKNAME"));
        assertEquals("demo", PrefsHelper.getString("USERNAME"));
        assertEquals("tok-1001-demo", PrefsHelper.getString("TOKEN"));
        assertEquals(1001, PrefsHelper.getInt("TOKENID"));
        assertTrue(PrefsHelper.isLogin());
        assertTrue(ApiServer.requests.toString().contains("login.example/api2/login"));
    }

    // Job 22: refusal message toasted; primary host down -> api2. host; 500 -> failure toast.
    @Test
    public void loginRefusedAndFallback() {
        LoginAc a = Robolectric.buildActivity(LoginAc.class).setup().get();
        type(a, R.id.username_edit, "demo");
        type(a, R.id.pwd_edit, "wrong");
        a.findViewById(R.id.login_btn).performClick();
        // A wrong password gets a refusal toast; the screen stays open and no login is stored.
        waitFor(() -> "帳號或密碼錯誤".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(PrefsHelper.isLogin());

        // A 500 on the login path gives a generic failure toast, different from the refusal text.
        ApiServer.setFailing("/api2/login", 500);
        a.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "登入失敗".equals(ShadowToast.getTextOfLatestToast()));

        ApiServer.setFailing("/api2/login", -1);
        // The path failure is lifted and the primary host is marked down, so the correct password
        // can only succeed through the api2. host.
        ApiServer.setFailing("login.example", 0);
        type(a, R.id.pwd_edit, "demo123");
        a.findViewById(R.id.login_btn).performClick();
        waitFor(a::isFinishing);
        assertTrue(ApiServer.requests.toString().contains("api2.login.example/api2/login"));
        assertTrue(PrefsHelper.isLogin());
    }

    // Job 23: TOKENID and hints shown; empty field -> toast; saved; refusal message toasted.
    @Test
    public void personInfo() {
        // Seeds the preferences a login stores, which the form shows as its ID line and field
        // hints.
        PrefsHelper.putInt("TOKENID", 1001);
        PrefsHelper.putString("TOKEN", "tok-1001-demo");
        PrefsHelper.putString("NICKNAME", "演示用户");
        PrefsHelper.putString("USERNAME", "demo");
        PersonInfoAc a = Robolectric.buildActivity(PersonInfoAc.class).setup().get();
        assertEquals("1001(唯一ID,不可更改)", ((TextView) a.findViewById(R.id.person_onlyid)).getText().toString());
        assertEquals("演示用户", ((EditText) a.findViewById(R.id.nickname_edit)).getHint().toString());
        assertEquals("demo", ((EditText) a.findViewById(R.id.username_edit)).getHint().toString());

        type(a, R.id.nickname_edit, "新名字");
        type(a, R.id.username_edit, "tester");
        // Nickname and user name are filled but the password is empty, so the form is refused
        // before saving.
        a.findViewById(R.id.changed_confirm).performClick();
        assertEquals("请将资料填写完整", ShadowToast.getTextOfLatestToast());

        type(a, R.id.pwd_edit, "pw1");
        a.findViewById(R.id.changed_confirm).performClick();
        // The user name tester is answered as already taken, and the reset flag stays off after
        // that refusal.
        waitFor(() -> "此帳號已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefsHelper.isReset());

        type(a, R.id.username_edit, "newname");
        a.findViewById(R.id.changed_confirm).performClick();
        // An unused user name lets the save go through, storing all three new values, the password
        // included, and setting the reset flag.
        waitFor(a::isFinishing);
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", PrefsHelper.getString("NICKNAME"));
        assertEquals("newname", PrefsHelper.getString("USERNAME"));
        assertEquals("pw1", PrefsHelper.getString("PASSWORD"));
        assertTrue(PrefsHelper.isReset());
    }

    // Job 25: back closes the feedback screen.
    @Test
    public void feedbackBack() {
        FeedBackAc a = Robolectric.buildActivity(FeedBackAc.class).setup().get();
        a.findViewById(R.id.feedback_back).performClick();
        assertTrue(a.isFinishing());
    }
}
