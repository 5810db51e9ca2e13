/*
 * Hands prebuilt fragments to FragmentStatePagerAdapter. The page count is the given tab count,
 * which must not exceed the list size.
 */
package com.alsarex.lovely.kids.album.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The album's pages: one of the given fragments per tab, in tab order.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final int mTabCount;
    private final List<Fragment> mFragments;

    public TabPagerAdapter(FragmentManager fm, int tabCount, List<Fragment> fragments) {
        super(fm);
        mTabCount = tabCount;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance on each call rather than a new fragment.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTabCount;
    }
}
