/*
 * Personal-center screen. onCreate inflates the layout, binds the views, wires the click handlers
 * and loads up to six saved collections into a horizontal strip, which is hidden when there are
 * none. onResume refreshes the shown nickname from preferences each time the screen returns,
 * falling back to a not-logged-in string. The menu rows open feedback, settings, the full
 * collection list, and either profile info or login, depending on login state. Tapping a collected
 * item opens the detail player with that item's id.
 */
package com.selnovan.thumei.Activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.mine.activity.CollectActvity;
import com.selnovan.thumei.Activity.mine.activity.FeedBackAc;
import com.selnovan.thumei.Activity.mine.activity.LoginAc;
import com.selnovan.thumei.Activity.mine.activity.PersonInfoAc;
import com.selnovan.thumei.Activity.mine.activity.SetActivity;
import com.selnovan.thumei.Activity.mine.adapter.CollectAdapter;
import com.selnovan.thumei.Activity.mine.decoration.SpaceItemDecoration;
import com.selnovan.thumei.Activity.newhomepage.bean.Collect;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Source.db.CollectionDao;
import com.selnovan.thumei.util.PrefsHelper;

import java.util.List;

public class PersonActivity extends AppCompatActivity implements CollectAdapter.CollectClickListener {

    ProgressDialog loadingDialog;
    boolean initialFlag = true;


    TextView nameText;
    LinearLayout feedbackLayout;
    LinearLayout collectLayout;
    LinearLayout setLayout;
    LinearLayout loginLayout;
    RecyclerView collectList;
    CollectAdapter collectAdapter;
    RelativeLayout adLayout;
    ImageView backButton;

    /**
     * Fixed owner key passed to CollectionDao.listCollections; the strip lists collections stored
     * under this value.
     */
    private final String userId = "1253";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_person_view);

        // Order matters: setListeners and loadCollects dereference the views and the adapter that
        // initViews creates, so it must run first.
        initViews();
        setListeners();

        loadCollects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so a nickname changed on another screen shows as
        // soon as this one is visible again.
        String nickName = PrefsHelper.getString("NICKNAME");
        if(!TextUtils.isEmpty(nickName)){
            nameText.setText(nickName);
        }else{
            nameText.setText(getString(R.string.personac_nologin));
        }
    }

    private void initViews(){
        // The click listener is registered before the adapter is attached at the end of this
        // method, so taps on the first bound rows already reach onCollectClick.
        collectAdapter = new CollectAdapter(this);
        collectAdapter.setOnCollectClickListener(this);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.personac_loading));
        nameText = (TextView)findViewById(R.id.person_id);
        backButton = (ImageView)findViewById(R.id.person_back);

        adLayout = (RelativeLayout)findViewById(R.id.person_ad_rel);
        loginLayout = (LinearLayout)findViewById(R.id.person_login_lin);
        collectList = (RecyclerView)findViewById(R.id.person_collect_recy);
        feedbackLayout = (LinearLayout)findViewById(R.id.person_feedback_lin);
        collectLayout = (LinearLayout)findViewById(R.id.person_collect_lin);
        setLayout = (LinearLayout)findViewById(R.id.person_set_lin);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal orientation turns the collection list into a side-scrolling strip.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        collectList.setLayoutManager(manager);
        collectList.setAdapter(collectAdapter);
    }

    private void setListeners(){
        MenuClickListener listener = new MenuClickListener();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedbackLayout.setOnClickListener(listener);
        setLayout.setOnClickListener(listener);
        collectLayout.setOnClickListener(listener);
        loginLayout.setOnClickListener(listener);

    }

    private void loadCollects(){
        // The second argument caps the result at six entries. An empty result hides the strip
        // entirely instead of showing an empty list.
        List<Collect> collects = CollectionDao.listCollections(userId,6);
        if(collects.size() == 0){
            collectList.setVisibility(View.GONE);
        }else{
            // addItemDecoration accumulates decorations, so this path must run only once per view;
            // loadCollects is called only from onCreate.
            collectList.addItemDecoration(new SpaceItemDecoration(collects.size()));
            // updateCollects does not notify the RecyclerView. This works because the data is in
            // place before the RecyclerView's first layout pass.
            collectAdapter.updateCollects(collects);
        }
    }

    //  collect adapter click listener
    @Override
    public void onCollectClick(Collect collect) {
        // The collection's numeric id goes to the detail player as an int extra under the key
        // "_id".
        int id = collect.get_id();
        Intent toDetailPlay = new Intent(PersonActivity.this, DetailPlayActivity2.class);
        toDetailPlay.putExtra("_id",id);
        startActivity(toDetailPlay);
    }

    /**
     * One shared listener for all four menu rows, dispatching on the clicked view's id; an id
     * outside the switch does nothing.
     */
    class MenuClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.person_feedback_lin:
                    startActivity(new Intent(PersonActivity.this,FeedBackAc.class));
                    break;
                case R.id.person_set_lin:
                    startActivity(new Intent(PersonActivity.this,SetActivity.class));
                    break;
                case R.id.person_collect_lin:
                    startActivity(new Intent(PersonActivity.this,CollectActvity.class));
                    break;
                case R.id.person_login_lin:
                    // PrefsHelper.isLogin decides the target: the profile page when logged in,
                    // otherwise the login page.
                    if(PrefsHelper.isLogin()){
                        startActivity(new Intent(PersonActivity.this, PersonInfoAc.class));
                    }else{
                        startActivity(new Intent(PersonActivity.this,LoginAc.class));
                    }
                    break;
            }
        }
    }

}
