/*
 * Shows the current user's saved collection entries in a RecyclerView and lets them be edited and
 * deleted in bulk. Rows come from CollectionDao and go to EditCollectAdapter, which holds the
 * entries and the ticked selection; the activity drives the edit-mode UI and reads the selection
 * back when deleting. The edit button's label doubles as the mode flag: "编辑" means browsing and
 * "取消" means editing, and toggleEditMode, the back key and the delete handler all read or set it.
 * Tapping a row opens DetailPlayActivity2 with that entry's id.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovan.thumei.Activity.DetailPlay.DetailPlayActivity2;
import com.selnovan.thumei.Activity.mine.adapter.EditCollectAdapter;
import com.selnovan.thumei.Activity.newhomepage.bean.Collect;
import com.selnovan.thumei.R;
import com.selnovan.thumei.Source.db.CollectionDao;
import com.selnovan.thumei.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 *
 **/
public class CollectActvity extends AppCompatActivity implements EditCollectAdapter.EditListener {

    ImageView backButton;
    TextView editButton;
    RecyclerView recyclerView;
    TextView emptyText;
    RelativeLayout bannerContainer;
    LinearLayout deleteLayout;
    TextView selectAllText;
    TextView deleteText;

    EditCollectAdapter adapter;
    /**
     * Replaced by the adapter's list on each delete tap; deleteSelected walks it to remove the
     * same ids from the database.
     */
    List<String> selectedIds;
    boolean editing = false;
    /**
     * Both the list query and each removal are scoped to this id.
     */
    private final String userId = "1253";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_person_collect_view);
        initViews();
        setListeners();
        // initViews must run first because setListeners and loadCollects use its views and
        // adapter; the edit button starts disabled and loadCollects enables it only when at least
        // one entry exists, so this order keeps an empty list uneditable.
        disableEditButton();
        loadCollects();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while editing leaves edit mode and returns true to consume the key, so the activity
        // stays open; in any other state the key falls through to the default handling, which
        // finishes the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                String state = editButton.getText().toString();
                if (state.equals("取消")) {
                    toggleEditMode(state);
                    return true;
                } else {
                    break;
                }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        selectedIds = new ArrayList<>();

        selectAllText = (TextView) findViewById(R.id.collect_all_txt);
        deleteText = (TextView) findViewById(R.id.collect_delete_txt);
        deleteLayout = (LinearLayout) findViewById(R.id.collect_delete_lin);
        backButton = (ImageView) findViewById(R.id.collect_back);
        recyclerView = (RecyclerView) findViewById(R.id.collect_recy);
        editButton = (TextView) findViewById(R.id.collect_edit);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new EditCollectAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.collect_nocllect);
        bannerContainer = (RelativeLayout) findViewById(R.id.collect_banner_contain);
    }

    private void setListeners() {
        adapter.setListener(this);

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 可编辑状态
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String state = editButton.getText().toString();
                toggleEditMode(state);
            }
        });

        // 全选
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label itself records the select-all state: when it reads "取消全选" everything
                // is ticked, so a tap unticks all and flips the label back to "全选".
                if (selectAllText.getText().toString().equals("取消全选")) {
                    selectAllText.setText("全选");
                    adapter.selectAll(false);
                } else {
                    selectAllText.setText("取消全选");
                    adapter.selectAll(true);
                }
            }
        });

        // 删除监听
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read before adapter.deleteSelected runs, so the database
                // removal below works on the ids that were ticked.
                selectedIds = adapter.getSelectedIds();
                if (selectedIds.size() == 0) {
                    AppUtils.showToast("请选中之后再进行删除操作");
                } else {
                    // Passing "取消" forces the exit from edit mode whatever the label currently
                    // shows.
                    toggleEditMode("取消");
                    deleteLayout.setVisibility(View.GONE);
                    adapter.deleteSelected();
                    deleteSelected();
                }
            }
        });
    }

    private void loadCollects() {
        // An empty result only shows the placeholder text and leaves the edit button disabled;
        // otherwise the adapter gets the list and the edit button becomes tappable in the
        // basewhite color.
        List<Collect> collects = CollectionDao.listCollections(userId, Integer.MAX_VALUE);
        if (collects.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            adapter.setCollects(collects);
            editButton.setClickable(true);
            editButton.setTextColor(getResources().getColor(R.color.basewhite));
        }
    }

    private void disableEditButton() {
        editButton.setClickable(false);
        editButton.setTextColor(getResources().getColor(R.color.noclickcolor));
    }

    private void toggleEditMode(String state) {
        // Any label other than these two leaves the mode unchanged.
        if (state.equals("编辑")) {
            deleteLayout.setVisibility(View.VISIBLE);
            editButton.setText("取消");
            adapter.setEditMode(true);
        } else if (state.equals("取消")) {
            deleteLayout.setVisibility(View.GONE);
            editButton.setText("编辑");
            adapter.setEditMode(false);
        }
    }

    /**
     * Ids arrive as strings and are parsed with Integer.valueOf, so a non-numeric id throws
     * NumberFormatException. Every removal uses the fixed userId.
     */
    private void deleteSelected() {
        for (int i = 0; i < selectedIds.size(); i++) {
            CollectionDao.removeCollection(Integer.valueOf(selectedIds.get(i)), userId);
        }

        // Runs after the adapter has dropped the rows, so a count of zero means every entry was
        // deleted and the placeholder shows again.
        if (adapter.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectionChanged(String id) {
        // The adapter keeps the selection; delete reads the ticked ids from it.
    }

    @Override
    public void onCollectClick(Collect item) {
        // get_id yields an int, so the extra is stored as an int under "_id" and has to be read
        // back as an int.
        int id = item.get_id();

        Intent intent = new Intent(this, DetailPlayActivity2.class);
        intent.putExtra("_id", id);
        startActivity(intent);
    }
}
