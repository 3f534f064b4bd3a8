/*
 * Backs a ViewPager with a fragment list the caller owns, kept by reference: getItem and getCount
 * read it directly, and destroyItem is overridden to do nothing.
 */
package com.mivono.charge.adpters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in the order of the list. A page is kept once it is
 * made, with its view.
 */
public class BaseViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public BaseViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * Without the call to super, FragmentPagerAdapter never detaches a page's fragment.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
