/*
 * Drawer menu that shows the login and membership state held in User's static fields and offers
 * login/logout, membership and account-switch actions. Clicks go to onClick. initData rebuilds the
 * labels from User; it runs after onActivityCreated, in onResume, after logout and after a
 * successful payment. The host must implement NavigationDrawerCallbacks, which onAttach enforces.
 * The host must also call setUp before openDrawerMenu or closeDrawerMenu; isDrawerOpen alone copes
 * with no setUp. Purchase results come back through PurchaseResultInterface and mark the user as a
 * monthly member.
 */
package com.zalratec.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorrivo.comic.R;
import com.zalratec.PayManager;
import com.zalratec.User;
import com.zalratec.activity.LoginRegisterActivity;
import com.zalratec.activity.PurchaseActivity;
import com.zalratec.dialog.CustomDialog;
import com.zalratec.interfaces.PurchaseResultInterface;

import org.apache.http.Header;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener,
															PurchaseResultInterface{

	private static final String TAG = "NavigationDrawerFragment";
	private FragmentActivity mActivity = null;
	
	/**
	 * Holds the dialog from showMouthPayDialog. It is set back to null on cancel and after a
	 * payment succeeds, so onPaySuccess dismisses it at most once.
	 */
	private CustomDialog mMouthPayDialog;
	
    private DrawerLayout mDrawerLayout;
    private View mDrawerMenuView;
    private LinearLayout mLayoutChange;
    private LinearLayout mLayoutDesc;
    private TextView mTextUserId;
    private TextView mTextVipLabel;
    private TextView mTextLogout;
    private TextView mTextPay;
    private View mFragmentContainerView;
    
	public NavigationDrawerFragment() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		mActivity = getActivity();
		// initData writes into views from onCreateView, which has already run by the time
		// onActivityCreated is called.
		initData();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	mDrawerMenuView = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);
        // The root view also reports to onClick. Setting a listener makes it clickable, so it
        // consumes taps on empty drawer space.
        mDrawerMenuView.setOnClickListener(this);
        mTextLogout = (TextView)mDrawerMenuView.findViewById(R.id.menu_text_logout);
        mTextLogout.setOnClickListener(this);
        mTextVipLabel = (TextView)mDrawerMenuView.findViewById(R.id.menu_user_vip_label);
        mTextUserId = (TextView)mDrawerMenuView.findViewById(R.id.menu_userId);
        mTextPay = (TextView)mDrawerMenuView.findViewById(R.id.menu_user_pay);
        mTextPay.setOnClickListener(this);
        mLayoutChange = (LinearLayout)mDrawerMenuView.findViewById(R.id.user_change);
        mLayoutChange.setOnClickListener(this);
        mLayoutDesc = (LinearLayout)mDrawerMenuView.findViewById(R.id.user_tuiding);
        return mDrawerMenuView;
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// This one entry handles both login and logout, because initData switches its label with
		// User.isLogin.
		case R.id.menu_text_logout:
			logout();
			break;
		case R.id.menu_user_pay:
			showMouthPay();
			break;
		// Opens the login screen whatever the current login state.
		case R.id.user_change:
			Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void initData(){
		if(User.isLogin){
			mTextUserId.setText(User.registerAccount);
			mTextLogout.setText("退出登录");
		}else{
			mTextUserId.setText("游客未登录");
			mTextLogout.setText("登录");
		}
		
		if(User.IS_MOUTH_USER){
			mTextVipLabel.setVisibility(View.VISIBLE);
			// Values 1, 2 and 3 each get their own tier label. Every other value, including 0,
			// gets the fourth label.
			if(User.TYPE_OF_MOUTH == 1){
				mTextPay.setText("新手包月");
			}else if(User.TYPE_OF_MOUTH == 2){
				mTextPay.setText("普通会员");
			}else if(User.TYPE_OF_MOUTH == 3){
				mTextPay.setText("高级会员");
			}else{
				mTextPay.setText("白金会员");
			}
			
		}else{
			mTextVipLabel.setVisibility(View.INVISIBLE);
			mTextPay.setText("开通VIP");
		}
	}
	
	/**
	 * When logged in, the flag is cleared first so showLogin passes its guard and opens the login
	 * screen. When logged out with both a stored account and password, login is restored without a
	 * screen and persisted. Otherwise the login screen opens. In every case initData then
	 * refreshes the labels.
	 */
	private void logout(){
		if(User.isLogin){
			User.isLogin = false;
			showLogin();
		}else{
			if(User.registerAccount != null && User.registerPassword != null){
				User.isLogin = true;
				User.flushLogin();
			}else{
				showLogin();
			}
			
		}
		initData();
	}
	
	private void showLogin(){
		// Opens the screen only while logged out.
		if(!User.isLogin){
			Intent intent = new Intent(mActivity, LoginRegisterActivity.class);
			startActivity(intent);
		}
	}
    
    private void showMouthPay(){
    	if(!User.IS_MOUTH_USER){
    		Intent intent = new Intent(mActivity, PurchaseActivity.class);
    		startActivity(intent);
    	}else{
    		int typeOfMouth = User.TYPE_OF_MOUTH;
    		// The remaining free downloads are not clamped: COUNT_OF_FREE 10 minus
    		// COUNT_OF_DOWNLOAD 3 shows 7, while 3 minus 5 would show -2.
    		int count = User.COUNT_OF_FREE - User.COUNT_OF_DOWNLOAD;
    		if(typeOfMouth == 1){
    			Toast.makeText(getActivity(), "已购买新手包月\n还可以免费下载"+count+"本小说", Toast.LENGTH_LONG).show();
    		}else if(typeOfMouth == 2){
    			Toast.makeText(getActivity(), "已购买普通会员\n还可以免费下载"+count+"本小说", Toast.LENGTH_LONG).show();
    		}else if(typeOfMouth == 3){
    			Toast.makeText(getActivity(), "已购买高级会员\n还可以免费下载"+count+"本小说", Toast.LENGTH_LONG).show();
    		}else{
    			Toast.makeText(getActivity(), "已购买白金会员\n还可以免费下载"+count+"本小说", Toast.LENGTH_LONG).show();
    		}
    	}
    }
    
    
    
    private void showMouthPayDialog(){
    	CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
		builder.setTitle(R.string.dialog_gift_baoyue_title);
		builder.setMessage(R.string.dialog_gift_baoyue_content);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Passes this fragment as the result listener, so the outcome comes back through
				// onPurchaseSuccess or onPurchaseFailed.
				PayManager.getInstance().startPay(mActivity,NavigationDrawerFragment.this, 1);
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				        mMouthPayDialog = null;
					}
				});
		mMouthPayDialog= builder.create();
		mMouthPayDialog.show();
    }
    
	private AsyncHttpResponseHandler mPayHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String str = responseBody.toString();
			Log.e("NavigationDrawerFragment", str);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			error.printStackTrace();
		}
						
       };
       
       /**
        * Closes any open membership dialog, sets and persists IS_MOUTH_USER, then refreshes the
        * labels. TYPE_OF_MOUTH is not changed, so the tier label shows whatever value is already
        * stored.
        */
       public void onPaySuccess(int points){
   		if(mMouthPayDialog != null){
   			mMouthPayDialog.dismiss();
   			mMouthPayDialog = null;
   		}
       	User.IS_MOUTH_USER = true;
       	User.flushMouth(true);
       	initData();
       }
	
	@Override
	public void onPurchaseSuccess(int point, String transactionID) {
		// onPaySuccess does not use the point value.
		onPaySuccess(point);
	}

	@Override
	public void onPurchaseFailed(int point, String reason) {	
	}
	
    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looks the container up in the activity's view hierarchy, so the activity's content view
        // must already be set.
        mFragmentContainerView = getActivity().findViewById(fragmentId);

        mDrawerLayout = drawerLayout;

        // Add a shadow to the start edge of the drawer.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	initData();
    }
    
    public void openDrawerMenu(){
    	// This and closeDrawerMenu dereference mDrawerLayout directly, so calling either before
    	// setUp throws a NullPointerException.
    	mDrawerLayout.openDrawer(mFragmentContainerView);
    }
    
    public void closeDrawerMenu(){
    	mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
    
    private NavigationDrawerCallbacks mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface fails here with a clearer message
            // than the bare cast would give.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the field drops the reference to the activity once the fragment is detached.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
