package com.zalratec.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * The pages of a ViewPager, each a fragment with its tab in a PagerSlidingTabStrip.
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    private final PagerSlidingTabStrip mTabStrip;
    private final ArrayList<String> mTitles = new ArrayList<String>();
    private final ArrayList<Class<?>> mClasses = new ArrayList<Class<?>>();
    private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

    public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip tabStrip, ViewPager pager) {
        super(fm);
        mContext = pager.getContext();
        mTabStrip = tabStrip;
        pager.setAdapter(this);
        tabStrip.setViewPager(pager);
    }

    /**
     * Adds a page showing a fragment of the given class, made with args, and its titled tab.
     */
    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        mTitles.add(title);
        mClasses.add(clss);
        mArgs.add(args);
        View tab = LayoutInflater.from(mContext).inflate(R.layout.base_viewpage_fragment_tab_item, mTabStrip, false);
        ((TextView) tab.findViewById(R.id.tab_title)).setText(title);
        mTabStrip.addTab(tab);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }

    @Override
    public Fragment getItem(int position) {
        return Fragment.instantiate(mContext, mClasses.get(position).getName(), mArgs.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
