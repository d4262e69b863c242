/*
 * Registers a new account from a phone number and a password typed twice. onCreateView binds the
 * three inputs and three buttons, with this fragment as their click listener. onClick either
 * toggles masking of one password field or runs registerByPhone, which validates in a fixed order.
 * Once every check passes, registerByPhone hides the keyboard and calls requestRegister, which
 * shows a loading dialog and sends the request with mRegisterHandler. The handler closes the
 * dialog; on an "ok" reply it stores the credentials in User and finishes the host activity.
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

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "LoginFragment";

	/**
	 * Set in onActivityCreated; every toast, the keyboard lookup and the handler's finish call go
	 * through it.
	 */
	private FragmentActivity mActivity = null;
	private View mFragmentView = null;


	private EditText mEditAccount;
	private EditText mEditPassword;
	private Button mBtnRegister;
	private EditText mEditPasswordVerify;
	/**
	 * False means the password field is masked; each tap on its button flips the flag and the
	 * display together.
	 */
	private boolean mIsShowPassword = false;
	private Button mBtnShowPassword;
	private boolean mIsShowPasswordVerify = false;
	private Button mBtnShowPasswordVerify;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container here; the fragment framework adds the returned view
		// itself.
		mFragmentView = inflater.inflate(R.layout.fragment_register,
				container, false);

		mBtnShowPassword = (Button) mFragmentView
				.findViewById(R.id.register_show_password);
		mBtnShowPassword.setOnClickListener(this);
		mBtnShowPasswordVerify = (Button) mFragmentView
				.findViewById(R.id.register_show_password_verify);
		mBtnShowPasswordVerify.setOnClickListener(this);

		mBtnRegister = (Button) mFragmentView
				.findViewById(R.id.register_reg_click);
		mBtnRegister.setOnClickListener(this);
		mEditAccount = (EditText) mFragmentView
				.findViewById(R.id.register_telphone_text);
		mEditPassword = (EditText) mFragmentView
				.findViewById(R.id.register_password_text);
		mEditPasswordVerify = (EditText) mFragmentView
				.findViewById(R.id.register_password_text_verify);

		return mFragmentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
	}

	/**
	 * 手机注册
	 */
	private boolean registerByPhone() {
		Log.d("LoginFragment", "registerByPhone");
		boolean bAccountOK = false;
		boolean bPassword = false;
		boolean bVerify = false;

		String account = mEditAccount.getText().toString();
		String password = mEditPassword.getText().toString();
		String verify = mEditPasswordVerify.getText().toString();

		// The trim check rejects whitespace-only input. For example, "   " has length 3 but trims
		// to 0, so it gets the empty-number toast rather than the format toast.
		if (account.length() > 0 && account.trim().length() > 0) {
			if (StringUtils.isPhone(account)) {
				bAccountOK = true;
			} else {
				Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(mActivity, "请输入手机号", Toast.LENGTH_SHORT).show();
		}

		// Each stage runs only when the earlier ones passed, so a single tap shows at most one
		// toast.
		if (bAccountOK) {
			if (password.length() > 0) {
				if (StringUtils.isPassword(password)) {
					bPassword = true;
				} else {
					// Only the wording of the rejection is chosen here. A 25- or 4-character
					// password gets the length hint, while a 10-character one rejected by
					// isPassword gets the generic format toast.
					if (password.length() > 20
							|| password.length() < 6) {
						Toast.makeText(mActivity,
								R.string.qihoo_accounts_register_password_hint,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mActivity, "密码格式错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
			}
		}

		if (bAccountOK && bPassword) {
			if (verify.length() > 0) {
				// Exact comparison with no trimming, so a trailing space in one entry makes the
				// two differ.
				if (verify.equals(password)) {
					bVerify = true;
				} else {
					Toast.makeText(mActivity, "请检查两次输入是否一致",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mActivity, "请输入验证密码", Toast.LENGTH_SHORT).show();
			}

		}

		if (bAccountOK && bPassword && bVerify) {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The account field's window token identifies the whole window, so it is enough to
			// close the keyboard.
			imm.hideSoftInputFromWindow(mEditAccount.getWindowToken(), 0);

			requestRegister(account, password);
			// True means a request was sent, not that registration succeeded; the outcome arrives
			// later in mRegisterHandler, and onClick ignores this value.
			return true;
		}

		return false;
	}

	/**
	 * 请求服务器注册
	 * 
	 * @param account
	 * @param password
	 */
	private void requestRegister(String account, String password) {
		// The dialog stays up until one of the handler's callbacks calls hideLoading.
		LoadingDialog.show(mActivity);
		ReadApi.register(account, password, mRegisterHandler);
	}

	/**
	 * HTTP请求回调
	 */
	private AsyncHttpResponseHandler mRegisterHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			LoadingDialog.hideLoading();
			// Decoded with the platform default charset and trimmed, so "ok" followed by a newline
			// still counts as success.
			String result = new String(responseBody).trim();
			Log.e("JsonHttpResponseHandler", result);
			if (result.equals("ok")) {
				Toast.makeText(mActivity, "注册成功", Toast.LENGTH_SHORT).show();
				User.isLogin = true;
				// The fields are read again at reply time rather than taken from the values that
				// were sent.
				User.registerAccount = mEditAccount.getText().toString();
				User.registerPassword = mEditPassword.getText().toString();
				User.flushLogin();
				mActivity.finish();
			} else {
				Toast.makeText(mActivity, "注册失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			error.printStackTrace();
			LoadingDialog.hideLoading();
			// Transport failures and error status codes both end here; the response body is not
			// inspected.
			Toast.makeText(mActivity, "连接错误", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 切换密码明文显示，或提交注册
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_show_password:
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
			// Switching the transformation can move the cursor; this puts it back after the last
			// character.
			mEditPassword.setSelection(mEditPassword.getText().length());
			break;
		case R.id.register_show_password_verify:
			mIsShowPasswordVerify = !mIsShowPasswordVerify;
			if (mIsShowPasswordVerify) {
				mEditPasswordVerify
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				mBtnShowPasswordVerify
						.setText(R.string.qihoo_accounts_hide_password);
			} else {
				mEditPasswordVerify
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				mBtnShowPasswordVerify
						.setText(R.string.qihoo_accounts_show_password);
			}
			mEditPasswordVerify.setSelection(mEditPasswordVerify.getText()
					.length());
			break;
		case R.id.register_reg_click:
			registerByPhone();
			break;
		}
	}
}
