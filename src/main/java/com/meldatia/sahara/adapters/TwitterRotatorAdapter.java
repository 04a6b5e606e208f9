package com.meldatia.sahara.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the Twitter rotator: one TwitterSlidingFragment per tweet, in list order.
 */
public class TwitterRotatorAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TwitterSlidingFragment> mTwitterFragments;

    public TwitterRotatorAdapter(FragmentManager fm, Context context, ArrayList<TwitterSlidingFragment> twitterFragments) {
        super(fm);
        mTwitterFragments = twitterFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mTwitterFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTwitterFragments.size();
    }

    /**
     * Number of dots the page indicator has to make room for: one per tweet. The rotator wraps
     * from the last page back to the first by itself, so no extra pages exist.
     */
    public int getIndicatorCount() {
        return mTwitterFragments.size();
    }
}
