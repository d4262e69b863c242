/*
 * Main screen with four tabs: shelf, market, category and rank. A tab change sets the title and
 * swaps the matching fragment into layout_content. The tab index is saved and restored when the
 * activity is recreated. Fragments can switch tabs through onFragmentCallback. The menu button and
 * the back key control the navigation drawer, and back pressed twice within two seconds ends the
 * app.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.DataCollection;
import com.zalratec.base.FragmentCallback;
import com.zalratec.fragment.BookCategoryFragment;
import com.zalratec.fragment.BookEntryFragment;
import com.zalratec.fragment.BookMarketFragment;
import com.zalratec.fragment.BookShelfFragment;
import com.zalratec.fragment.NavigationDrawerFragment;
import com.zalratec.utils.DialogUtils;
import com.zalratec.utils.FragmentUtils;
import com.zalratec.widget.TabView;

/**
 * @description: 应用起始页
 */

public class StartActivity extends FragmentActivity implements TabView.OnTabChangeListener, View.OnClickListener,
        NavigationDrawerFragment.NavigationDrawerCallbacks, FragmentCallback {
    private TabView mTabView;
    private ImageButton mButtonSearch;
    private ImageButton mButtonMenu;
    private TextView mTitleTextView;
    /**
     * Defaults to tab 1, the market, when there is no saved state. onSaveInstanceState always
     * stores it under "index" so it can be restored.
     */
    private int mCurrentTabIndex = 1;
    private FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", mCurrentTabIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = this.getSupportFragmentManager();
        if (savedInstanceState != null) {
            mCurrentTabIndex = savedInstanceState.getInt("index");
        }
        setupViews();
    }

    private void setupViews() {
        setContentView(R.layout.activity_start);
        mTitleTextView = (TextView) findViewById(R.id.text_title);
        mTabView = (TabView) findViewById(R.id.view_tab);
        // The listener is registered before setCurrentTab, so any change event TabView raises for
        // the starting index reaches onTabChange.
        mTabView.setOnTabChangeListener(this);
        mTabView.setCurrentTab(mCurrentTabIndex);
        mButtonSearch = (ImageButton) findViewById(R.id.button_search);
        mButtonSearch.setOnClickListener(this);
        mButtonMenu = (ImageButton) findViewById(R.id.button_menu);
        mButtonMenu.setOnClickListener(this);
        // The drawer fragment comes from the layout, so it can be looked up only after
        // setContentView.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentCallback(Fragment fragment, int id, Bundle args) {
        // Ignores requests for the tab already shown and any id outside 0 to 3, the four tabs
        // onTabChange handles.
        if (mCurrentTabIndex != id && id >= 0 && id < 4) {
            mTabView.setCurrentTab(id);
        }
    }

    public int getCurrentTab() {
        return mCurrentTabIndex;
    }

    @Override
    public void onTabChange(int tag) {
        // Each case records the index, sets the title and swaps the fragment. Only the market tab
        // also reports through DataCollection. An unknown tag leaves everything unchanged.
        switch (tag) {
            case 0:
                mCurrentTabIndex = 0;
                mTitleTextView.setText(R.string.text_tab_shelf);
                replaceFragment(BookShelfFragment.class);
                break;
            case 1:
                mCurrentTabIndex = 1;
                mTitleTextView.setText(R.string.text_tab_market);
                replaceFragment(BookMarketFragment.class);
                DataCollection.uploadGoToMarket();
                break;
            case 2:
                mCurrentTabIndex = 2;
                mTitleTextView.setText(R.string.text_tab_category);
                replaceFragment(BookCategoryFragment.class);
                break;
            case 3:
                mCurrentTabIndex = 3;
                mTitleTextView.setText(R.string.text_tab_rank);
                replaceFragment(BookEntryFragment.class);
                break;
            default:
                break;
        }
    }

    private void replaceFragment(Class<? extends Fragment> newFragment) {
        // The returned fragment becomes mCurrentFragment and is passed back as the fragment to
        // replace on the next switch.
        mCurrentFragment = FragmentUtils.switchFragmentEasy(mFragmentManager, R.id.layout_content, mCurrentFragment, newFragment, null, false);
    }

    /**
     * Time of the last back press that showed the toast. With 0, the first press always counts as
     * more than 2000 ms ago.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN){
            // Back closes an open drawer before the exit logic runs, and the event is consumed
            // either way.
            if (mNavigationDrawerFragment.isDrawerOpen()) {
                mNavigationDrawerFragment.closeDrawerMenu();
            } else {
                // For example, a press at time t shows the toast and stores t. A second press at
                // t+1500 is within 2000 ms and exits. A press at t+2500 shows the toast again and
                // stores the new time.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    DialogUtils.showToast(this,"再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    this.finish();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_search:
                Intent intent = new Intent();
                intent.setClass(this, BookSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.button_menu:
                // The menu button toggles the drawer according to its current state.
                if (!mNavigationDrawerFragment.isDrawerOpen()) {
                    mNavigationDrawerFragment.openDrawerMenu();
                } else {
                    mNavigationDrawerFragment.closeDrawerMenu();
                }
                break;
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }
}
