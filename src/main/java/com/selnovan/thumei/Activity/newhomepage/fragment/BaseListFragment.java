package com.selnovan.thumei.Activity.newhomepage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the home page list fragments: inflates getLayoutId() into rootView, then runs the hooks
 * in order: views, listeners, data.
 */
public abstract class BaseListFragment extends Fragment {
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        setListeners();
        initData();
        return rootView;
    }

    public abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void setListeners();

    protected abstract void initData();
}
