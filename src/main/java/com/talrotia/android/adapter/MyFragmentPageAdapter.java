package com.talrotia.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrotia.android.baseclass.BaseFragment;

import java.util.List;

/**
 * Pages of a quote screen. The owner rebuilds the list (HK or A-share pages) with new fragment
 * instances, so each page is tagged by its instance rather than its position: a rebuilt pager
 * shows the new instances, not the detached ones of the previous list.
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {

    private BaseFragment owner;
    private List<Fragment> fragments;

    public MyFragmentPageAdapter(BaseFragment owner, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.owner = owner;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment with the page's tag is already in
        // the FragmentManager.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // The id goes into the tag that FragmentPagerAdapter looks pages up by. A new fragment
        // instance therefore gets a new tag and is added, rather than an old detached one being
        // reattached.
        return System.identityHashCode(fragments.get(position));
    }
}
