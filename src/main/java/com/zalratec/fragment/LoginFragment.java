/*
 * Checks a phone number and password typed into two fields, then sends them to ReadApi.login and
 * acts on the plain-text reply. Both buttons send their clicks to onClick. One toggles password
 * masking and the other runs loginByPhone. loginByPhone shows a toast for the first check that
 * fails. Only when both checks pass does it hide the keyboard, show a loading dialog and send the
 * request. On the reply "ok", mLoginHandler stores the credentials in User's static fields,
 * persists them with flushLogin and finishes the activity. Any other reply gets a toast.
 */
package com.zalratec.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorrivo.comic.R;
import com.zalratec.LoadingDialog;
import com.zalratec.User;
import com.zalratec.api.ReadApi;
import com.zalratec.base.BaseFragment;
import com.zalratec.utils.StringUtils;

import org.apache.http.Header;

public class LoginFragment extends BaseFragment implements View.OnClickListener{
	
	private static final String TAG = "LoginFragment";
	private FragmentActivity mActivity = null;
	private View mFragmentView = null;
	/** 是否显示密码 */
	private boolean mIsShowPassword = false;
	/**
	 * Its label switches between the show and hide strings in step with mIsShowPassword.
	 */
	private Button mBtnShowPassword;
	/** 登录按钮 */
	private Button mBtnLogin;
	/** 用户名编辑框 */
	private EditText mEditAccount;
	/** 密码编辑框 */
	private EditText mEditPassword;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_login, container, false);
		mBtnShowPassword = (Button) mFragmentView
				.findViewById(R.id.login_show_password);
		mBtnShowPassword.setOnClickListener(this);
		
		mBtnLogin = (Button) mFragmentView.findViewById(R.id.login_click);
		mBtnLogin.setOnClickListener(this);
		
		mEditAccount = (EditText) mFragmentView
				.findViewById(R.id.edit_login_account);
		mEditPassword = (EditText) mFragmentView
				.findViewById(R.id.edit_login_password);
		return mFragmentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
	}
	
	/**
	 * 登录
	 */
	private boolean loginByPhone() {
		Log.d(TAG, "loginByPhone");
		boolean bRet = false;
		// The password is checked only when the account passed, so each attempt shows at most one
		// toast.
		boolean bAccountOK = false, bPassword = false;
		String strAccount = mEditAccount.getText().toString();
		String strPassword = mEditPassword.getText().toString();

		// The trimmed test rejects whitespace-only input: "   " has length 3 but trims to 0. The
		// untrimmed string is still what gets validated and sent.
		if (strAccount.length() > 0 && strAccount.trim().length() > 0) {
			if (StringUtils.isPhone(strAccount)) {
				bAccountOK = true;
			} else {
				Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
		}
		if (bAccountOK) {
			if (strPassword.length() > 0) {
				if (StringUtils.isPassword(strPassword)) {
					bPassword = true;
				} else {
					// A password of 6 to 20 characters that isPassword rejects gets a format-error
					// toast. Any other length gets the longer hint string. For example, "abc12" (5
					// characters) falls to the hint.
					if (strPassword.length() <= 20 && strPassword.length() >= 6)
						Toast.makeText(mActivity, "密码格式错误", Toast.LENGTH_SHORT).show();

					else
						Toast.makeText(
								mActivity,
								R.string.qihoo_accounts_register_password_hint,
								Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
			}
		}
		if (bAccountOK && bPassword) {
			// The account field's window token is used to hide the soft keyboard before the
			// request starts.
			InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(mEditAccount.getWindowToken(), 0);
			// The request is asynchronous, so true means the request was sent, not that login
			// succeeded. onClick ignores the return value.
			requestLogin(strAccount, strPassword);
			bRet = true;
		}
		return bRet;
	}
	
	private void requestLogin(String userName, String password) {
		// Both handler callbacks call hideLoading, so the dialog shown here is closed on every
		// reply path.
		LoadingDialog.show(mActivity);
		ReadApi.login(userName, password, mLoginHandler);
	}
	
	private AsyncHttpResponseHandler mLoginHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			LoadingDialog.hideLoading();
			// The body is decoded and trimmed, so a reply such as "ok" followed by a newline still
			// matches.
			String str = new String(responseBody).trim();
			Log.e("JsonHttpResponseHandler", str);
			if (str.equals("ok")) {
				Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
				User.isLogin = true;
				// The fields are read as they stand when the reply arrives, not from the strings
				// passed to requestLogin.
				User.registerAccount = mEditAccount.getText().toString();
				User.registerPassword = mEditPassword.getText().toString();
				User.flushLogin();
				mActivity.finish();
			}else if(str.equals("501")){
				Toast.makeText(mActivity,  
						R.string.qihoo_accounts_findpwd_valid_phone, Toast.LENGTH_LONG).show();
			}else if(str.equals("502")){
				Toast.makeText(mActivity, 
						R.string.qihoo_accounts_findpwd_valid_phone, Toast.LENGTH_LONG).show();
			}else if(str.equals("503")){
				Toast.makeText(mActivity, R.string.qihoo_accounts_login_pwd_error_first, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(mActivity, R.string.qihoo_accounts_dialog_error_login_title, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			error.printStackTrace();
			LoadingDialog.hideLoading();
			Toast.makeText(mActivity, "连接错误", Toast.LENGTH_SHORT).show();
		}
			
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_show_password:
			// Each click flips the flag, and the branches below set the transformation and button
			// label to match.
			mIsShowPassword = !mIsShowPassword;
			if (mIsShowPassword) {
				mEditPassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				mBtnShowPassword
						.setText(R.string.qihoo_accounts_hide_password);
			} else {
				mEditPassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				mBtnShowPassword
						.setText(R.string.qihoo_accounts_show_password);
			}
			// Moves the caret to the end of the text after the transformation change.
			mEditPassword.setSelection(mEditPassword.getText().length());
			break;
		case R.id.login_click:
			loginByPhone();
			break;
		default:
			break;
		}
		
	}
}
