/*
 * Hosts login and registration as two swipeable tabs. onCreate gets the support fragment manager
 * first, and setupViews hands it, together with the tab strip and pager, to a
 * ViewPageFragmentAdapter, then adds the LoginFragment and RegisterFragment tabs. The back button
 * finishes the activity.
 */
package com.zalratec.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.adapter.ViewPageFragmentAdapter;
import com.zalratec.fragment.LoginFragment;
import com.zalratec.fragment.RegisterFragment;
import com.zalratec.widget.PagerSlidingTabStrip;

public class LoginRegisterActivity extends FragmentActivity implements View.OnClickListener {

	private Button mBtnReturn;
	
	private FragmentManager mFragmentManager;

	protected PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;
	protected ViewPageFragmentAdapter mTabsAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getSupportFragmentManager();
		setupViews();
	}

	private void setupViews() {
		setContentView(R.layout.activity_login_register);
		TextView title = (TextView) findViewById(R.id.text_actionbar_title);
		title.setText("登录注册");
		
		mBtnReturn = (Button) findViewById(R.id.button_backward);
		mBtnReturn.setOnClickListener(this);
		
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new ViewPageFragmentAdapter(mFragmentManager, mTabStrip, mViewPager);
		setScreenPageLimit();
		onSetupTabAdapter(mTabsAdapter);
	}

	private void setScreenPageLimit() {
		// With only two tabs, a limit of 2 keeps both fragments alive, so switching tabs never
		// recreates the other page.
		mViewPager.setOffscreenPageLimit(2);
	}

	private void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		final String[] tabs = { "快速登录", "免费注册" };
		// The order of these calls sets the tab positions: login is 0 and register is 1.
		adapter.addTab(tabs[0], "login", LoginFragment.class, null);
		adapter.addTab(tabs[1], "register", RegisterFragment.class, null);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_backward:
			finish();
			break;
		default:
			break;
		}
		
	}

}
