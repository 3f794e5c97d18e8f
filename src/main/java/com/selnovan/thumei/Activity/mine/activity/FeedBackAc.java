/*
 * Shows the feedback and complaint screen: onCreate inflates the new_person_feedback layout, looks
 * up the back arrow and banner container, then wires the back arrow to finish the activity.
 */
package com.selnovan.thumei.Activity.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnovan.thumei.R;

/**
 * 意见反馈投诉
 */

public class FeedBackAc extends AppCompatActivity {

    ImageView backButton;
    RelativeLayout bannerContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_person_feedback);
        initViews();
        setListeners();
        initExtras();
    }

    private void initViews() {
        // Both lookups depend on ids in new_person_feedback; a missing id leaves a null field, and
        // setListeners would then throw.
        backButton = (ImageView) findViewById(R.id.feedback_back);
        bannerContainer = (RelativeLayout) findViewById(R.id.feedback_banner_contain);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initExtras() {

    }
}
