/*
 * Supplies a ViewPager with the gallery's slide fragments. It returns the fragment at each
 * position from the caller's list and reports the list's size as the page count.
 */
package com.meldatia.sahara.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldatia.sahara.fragments.GallerySlidePageFragment;

import java.util.ArrayList;

/**
 * Pages of a gallery row: one GallerySlidePageFragment per image, in list order.
 */
public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, so changes the caller makes to this list change what getItem and getCount
     * report.
     */
    private ArrayList<GallerySlidePageFragment> mGalleryFragments;

    public GalleryPagerAdapter(FragmentManager fm, Context context, ArrayList<GallerySlidePageFragment> galleryFragments) {
        super(fm);
        mGalleryFragments = galleryFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mGalleryFragments.get(position);
    }

    @Override
    public int getCount() {
        return mGalleryFragments.size();
    }
}
