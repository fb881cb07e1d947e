package com.dravavel.fleettrack.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravavel.fleettrack.model.entity.Job;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of the job detail: one fragment per page, in the order added, each with its tab title.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    /**
     * @param job the job shown; the pages read it from JobDetailActivity, so it is not kept here
     */
    public ViewPagerAdapter(FragmentManager manager, Job job) {
        super(manager);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
