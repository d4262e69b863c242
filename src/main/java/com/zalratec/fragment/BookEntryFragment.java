/*
 * Hosts three ranking tabs, each a BookListFragment, in a ViewPager with a sliding tab strip.
 * onCreateView inflates the layout. onViewCreated then finds the strip and the pager, builds a
 * ViewPageFragmentAdapter over the child fragment manager, keeps every page alive and registers
 * the tabs. Each tab gets a Bundle carrying its catalog id.
 */
package com.zalratec.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrivo.comic.R;
import com.zalratec.adapter.ViewPageFragmentAdapter;
import com.zalratec.base.BaseFragment;
import com.zalratec.widget.PagerSlidingTabStrip;

public class BookEntryFragment extends BaseFragment{

    protected ViewPageFragmentAdapter mTabsAdapter;
    protected ViewPager mViewPager;
    protected PagerSlidingTabStrip mTabStrip;
    private FragmentActivity mActivity = null;
    private View mFragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_bookentry, container, false);

        return mFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabStrip = (PagerSlidingTabStrip)view.findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager)view.findViewById(R.id.pager);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than to the activity's.
        mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(),
                mTabStrip, mViewPager);

        setScreenPageLimit();
        onSetupTabAdapter(mTabsAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

    }

    private void setScreenPageLimit() {
        // With three tabs, a limit of 3 keeps every tab's fragment alive once created, so
        // switching tabs does not destroy their views.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        String [] nav = {"推荐榜", "更新榜", "热销榜"};

        // BookListFragment.onCreate reads the catalog ids 101, 102 and 103 from its arguments
        // under BUNDLE_KEY_CATALOG and sends them to ReadApi.
        adapter.addTab(nav[0], "recommend", BookListFragment.class, getBundle("101"));
        adapter.addTab(nav[1], "new", BookListFragment.class, getBundle("102"));
        adapter.addTab(nav[2], "hot", BookListFragment.class, getBundle("103"));
    }

    private Bundle getBundle(String catalog) {
        Bundle bundle = new Bundle();
        bundle.putString(BookListFragment.BUNDLE_KEY_CATALOG, catalog);
        return bundle;
    }

}
