/*
 * Base for screens that inflate the layout id their subclass returns from getLayoutId inside
 * onCreate.
 */
package com.selnovan.thumei.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();


}
