/*
 * Pager adapter that hands out pre-built fragments by position and takes each tab title from the
 * matching NewType's type field.
 */
package com.selnovan.thumei.Activity.HomePage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selnovan.thumei.Activity.newhomepage.bean.NewType;

import java.util.List;

public class HomePagePagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    /**
     * Parallel to fragments: getPageTitle indexes it with the same position, so it needs at least
     * as many entries as fragments or getPageTitle throws.
     */
    private List<NewType> types;

    public HomePagePagerAdapter(FragmentManager fm, List<Fragment> fragments,List<NewType> types) {
        super(fm);
        this.fragments = fragments;
        this.types = types;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return types.get(position).type;
    }
}
