/*
 * Provides one shared object that reads the channel, app and merchant ids from the manifest
 * meta-data when it is built, and answers purchase requests for four fixed tiers. startPay stores
 * the calling activity and listener, picks the tier by its 1-based point and passes a result
 * straight to onPayResult. onPayResult calls the listener and shows a toast. channelId is static,
 * and if the manifest has no channel id, getChannelId returns the four-letter string "null", not a
 * null reference.
 */
package com.zalratec;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalratec.book.ui.ReadApplication;
import com.zalratec.interfaces.PurchaseResultInterface;

public class PayManager {

	private static PayManager insatnce = null;
	private Context mContext;
	private PurchaseResultInterface mListener;

	private static String UMENG_APPKEY = "YOUR_UMENG_APPKEY";
	private static String appVer;
	private static final String META_DATA_CHANNEL_ID = "lltt_cpchannelid";
	private static final String META_DATA_APP_ID = "lltt_mappid";
	private static final String META_DATA_MERCHANT_ID = "lltt_merchantid";
	private static String channelId = "null";
	private final String channelName = "SDK";

	private String payAppId = "";
	private String merchantId = "";
	private String merchantPasswd = "YOUR_MERCHANT_PASSWORD";
	private String uiKey = "abcdefg";
	private String appName;

	private PayData mCurPayData = null;
	private String mCurOrderId = null;

	protected Handler sHandler = new Handler();

	protected PayResultHandler mPayHandler = null;
	/**
	 * Tiers in point order: the entry at index i has payPoint i + 1, which startPay relies on when
	 * it indexes with point - 1.
	 */
	private PayData[] payDatas = {
			new PayData(1, "新手包月", "800",
					"仅需X.XX元包月，每月可以免费下载观看8本小说"),
			new PayData(2, "普通会员", "1000",
					"仅需X.XX元包月，每月可以免费下载观看10本小说"),
			new PayData(3, "高级会员", "1500",
					"仅需X.XX元包月，每月可以免费下载观看15本小说"),
			new PayData(4, "白金会员", "2000",
					"仅需X.XX元包月，每月可以免费下载观看20本小说") };

	private class PayData {
		public int payPoint;
		public String payName;
		public String payPrice;
		public String payDesc;

		public PayData(int _point, String _name, String _price, String _desc) {
			payPoint = _point;
			payName = _name;
			payPrice = _price;
			payDesc = _desc;
		}
	}

	private PayManager() {
		init();
	}

	/**
	 * Builds the instance on the first call, which runs init and its package lookups, and returns
	 * that same object on every later call.
	 */
	public static PayManager getInstance() {
		if (null == insatnce) {
			insatnce = new PayManager();
		}
		return insatnce;
	}

	/**
	 * Each id keeps its field default when getMetaData returns null, so a manifest without these
	 * keys still yields a working instance.
	 */
	private void init() {
		mPayHandler = new PayResultHandler();
		String id = getMetaData(META_DATA_CHANNEL_ID);
		if (null != id) {
			channelId = id;
		}
		id = getMetaData(META_DATA_APP_ID);
		if (null != id) {
			payAppId = id;
		}
		id = getMetaData(META_DATA_MERCHANT_ID);
		if (null != id) {
			merchantId = id;
		}
		appVer = getVersionCode() + "";
		appName = getAppName();
	}

	/**
	 * Returns null when the key is absent and also when any lookup step throws; an app with no
	 * meta-data has a null bundle, whose get call throws and is caught here.
	 */
	public static String getMetaData(String name) {
		String value = null;
		try {
			ApplicationInfo appInfo = ReadApplication.getContext()
					.getPackageManager()
					.getApplicationInfo(ReadApplication.getContext().getPackageName(),
							PackageManager.GET_META_DATA);

			Bundle bundle = appInfo.metaData;
			Object object = bundle.get(name);
			if (null != object) {
				value = String.valueOf(object);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getAppName() {
		String name = "GAME";
		PackageManager packageManager;
		ApplicationInfo applicationInfo;

		try {
			packageManager = ReadApplication.getContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(ReadApplication
					.getContext().getPackageName(), 0);
		} catch (Exception e) {
			// "GAME" is returned only when the package lookup fails.
			return name;
		}
		name = (String) packageManager.getApplicationLabel(applicationInfo); // 得到应用名

		return name;
	}

	public int getVersionCode() {
		int versionCode = 100;
		try {
			PackageManager manager = ReadApplication.getContext()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ReadApplication
					.getContext().getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays 100 when the package info lookup fails.
		return versionCode;
	}

	public String getChannelId() {
		return channelId;
	}

	// The purchase is reported as successful right away.
	public void startPay(Activity activity, PurchaseResultInterface listener,
			int point) {
		mContext = activity;
		mListener = listener;
		// point is 1-based, so point 1 picks payDatas[0]; a value outside 1 to 4 throws
		// ArrayIndexOutOfBoundsException before any result is reported.
		mCurPayData = payDatas[point - 1];
		// 0 with an empty order id is what onPayResult treats as success.
		onPayResult(0, "");
	}

	/**
	 * Zero means success and any other value means failure; with no listener set, neither the
	 * callback nor the toast happens, and the toast uses the activity stored by startPay.
	 */
	private void onPayResult(int result, String orderId) {
		if (null != mListener) {
			if (result == 0) {
				mListener.onPurchaseSuccess(mCurPayData.payPoint, orderId);
				Toast.makeText(mContext, "购买成功", Toast.LENGTH_LONG).show();
			} else {
				mListener.onPurchaseFailed(mCurPayData.payPoint, orderId);
				Toast.makeText(mContext, "购买失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Passes every message to the base Handler with no handling of its own.
	 */
	private class PayResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
}
