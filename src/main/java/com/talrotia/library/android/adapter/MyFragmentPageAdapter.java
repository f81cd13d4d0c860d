package com.talrotia.library.android.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pages of a tabbed fragment, held in its child fragment manager. The list is the caller's
 * own: a caller that replaces a page in it calls notifyDataSetChanged, and the pager then drops
 * each page that is no longer in the list. The pages are kept in that list, not in saved state: a
 * module's fragment is cached and added again with a new child fragment manager, where saved
 * keys of the old one name no fragment.
 */
public class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

    private final List<? extends Fragment> fragments;

    public MyFragmentPageAdapter(Fragment parent, FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /** The pages added in this update are attached before the primary one is marked visible. */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        finishUpdate(container);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
