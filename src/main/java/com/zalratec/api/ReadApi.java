/*
 * Builds and sends signed requests to the reading service through ApiHttpClient. Each signed call
 * first resets the shared mParamsMsg, then adds its fields with putParam, which also appends
 * key=value to that string, ending with a time field. getSignMD5 then hashes the string with a
 * fixed key, and the hash goes out as signMsg. Fields added with params.put directly are sent but
 * left out of the signature, and the two tweet methods send neither user id nor signature.
 */
package com.zalratec.api;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalratec.book.ui.ReadApplication;
import com.zalratec.utils.NetworkUtils;
import com.zalratec.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ReadApi {

	/**
	 * Holds the key=value text for the request being built. Every method shares it, so it must be
	 * reset before the first putParam of a request and signed before another request starts
	 * building.
	 */
	public static String mParamsMsg = "";

	public ReadApi(){

	}

	public static void login(String phone, String password,
			AsyncHttpResponseHandler handler){
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		// Phone and password go through params.put, so the signature covers only userid and time.
		params.put("phone", phone);
		params.put("password", password);
		putParam(params, "time", StringUtils.getCurrentTime());
		// putParam also appends signMsg to mParamsMsg, after the hash is already computed, so the
		// sent value is unaffected and the next request's reset discards it.
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "login.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void register(String phone, String password,
			AsyncHttpResponseHandler handler){
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		params.put("phone", phone);
		params.put("password", password);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "zhuce.action";
		ApiHttpClient.post(url, params, handler);
	}


	public static void openApp(
			AsyncHttpResponseHandler handler){
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		// The subscriber id, device id, maker, model and local IP are all signed. A null id is
		// appended to the signed text as null, since StringBuilder writes null that way.
		TelephonyManager mTelephonyMgr = (TelephonyManager) ReadApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		String imei = mTelephonyMgr.getDeviceId();
		String ip = NetworkUtils.getHostIP();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "imsi", imsi);
		putParam(params, "imei", imei);
		putParam(params, "hsman", Build.MANUFACTURER);
		putParam(params, "hstype", Build.MODEL);
		putParam(params, "termip", ip);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "openApp.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getBookList(String catalog, int page, int pageSize,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		mParamsMsg = "";
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "list_type", catalog);
		// With catalog hot, page 2 and size 20 the signed text is
		// userid=<id>&list_type=hot&index=2&count=20&time=<time>. Reordering these putParam calls
		// changes the signature.
		putParam(params, "index", page);
		putParam(params, "count", pageSize);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "booklist.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getBookInfo(String id, AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "book_id", id);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "bookinfo.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getBookPayInfo(String id, AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "book_id", id);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "checkcharge.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getBannerInfo(AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "banner.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getCategoryList(AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "booktype.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void signIn(AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "signin.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void userLog(String type, String ext1,String ext2, AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		// action_type, ext1 and ext2 are sent but not signed.
		params.put("action_type", type);
		params.put("ext1", ext1);
		params.put("ext2", ext2);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "userlog.action";
		ApiHttpClient.post(url, params, handler);
	}

	/**
	 * Same fields and signature as userLog; only the client call differs, postSync instead of
	 * post.
	 */
	public static void userLogSync(String type, String ext1,String ext2, AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		params.put("action_type", type);
		params.put("ext1", ext1);
		params.put("ext2", ext2);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "userlog.action";
		ApiHttpClient.postSync(url, params, handler);
	}

	public static void signPhone(String number, AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		// Unlike login, the phone number here goes through putParam and is therefore covered by
		// the signature.
		putParam(params, "phone", number);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "register.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getPhoneList( AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "winnerlist.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getHotSearchKey( AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "hotwords.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void searchBook(String key, AsyncHttpResponseHandler handler) {
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		// The keyword is URL-encoded as UTF-8 before being added, and if encoding fails the raw
		// key is sent. Either way it stays out of the signed text.
		String keyWord = key;
		try{
			keyWord = URLEncoder.encode(keyWord,"UTF-8");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("keyword", keyWord);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "searchbook.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void payLog(String type, String id, AsyncHttpResponseHandler handler){
		mParamsMsg = "";
		RequestParams params = new RequestParams();
		putParam(params, "userid", ReadApplication.mUserId);
		// Both charge_type and book_id are signed, between userid and time.
		putParam(params, "charge_type", type);
		putParam(params, "book_id", id);
		putParam(params, "time", StringUtils.getCurrentTime());
		putParam(params, "signMsg", getSignMD5(mParamsMsg));
		String url = "chargeresult.action";
		ApiHttpClient.post(url, params, handler);
	}

	public static void getTweetLikeList(AsyncHttpResponseHandler handler) {
		// Plain GET with no parameters and no signature.
		String url = "action/api/my_tweet_like_list";
		ApiHttpClient.get(url, handler);
	}

	public static void pubLikeTweet(int tweetId, int authorId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tweetid", tweetId);
		params.put("ownerOfTweet", authorId);
		String url = "action/api/tweet_like";
		ApiHttpClient.post(url, params, handler);
	}

	// adds the parameter and appends "key=value" to the string that gets signed
	public static void putParam(RequestParams params, String key, int value){
		params.put(key, value);
		// The first field is written without a leading ampersand and later ones are joined with
		// it. For example, userid=u1 then becomes userid=u1&index=2.
		if(mParamsMsg.length() == 0){
			mParamsMsg = new StringBuilder(key).append("=").append(value).toString();
		}else{
			mParamsMsg = new StringBuilder(mParamsMsg).append("&").append(key).append("=").append(value).toString();
		}
	}

	/**
	 * Same as the int overload but for text values; a null value is appended as the text null.
	 */
	public static void putParam(RequestParams params, String key, String value){
		params.put(key, value);
		if(mParamsMsg.length() == 0){
			mParamsMsg = new StringBuilder(key).append("=").append(value).toString();
		}else{
			mParamsMsg = new StringBuilder(mParamsMsg).append("&").append(key).append("=").append(value).toString();
		}
	}

	/**
	 * Appends &key= and a fixed key to the field text and returns its MD5 digest as 32 lowercase
	 * hex digits. A null info is hashed as the text null through String.valueOf.
	 */
	public static String getSignMD5(String info){
		String paramsMsg = new StringBuilder(String.valueOf(info)).append("&key=").append("SIGN_KEY_PLACEHOLDER").toString();
		String signMsg = "";
		byte[] unicodeBytes = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(paramsMsg.getBytes("UTF-8"));
			unicodeBytes = md5.digest();

			StringBuffer strBuf = new StringBuffer();
			for(int i = 0; i < unicodeBytes.length; i++){
				// Masking with 0xFF turns signed bytes into 0 to 255, and one-digit results get a
				// leading zero. Byte 0x0A gives a, written as 0a, and byte -1 gives ff.
				if(Integer.toHexString(0xFF & unicodeBytes[i]).length() == 1){
					strBuf.append("0").append(Integer.toHexString(0xFF & unicodeBytes[i]));
				}else{
					strBuf.append(Integer.toHexString(0xFF & unicodeBytes[i]));
				}
			}
			signMsg = strBuf.toString();
		}catch (NoSuchAlgorithmException e){
			// an empty signature is returned on failure
		}catch (UnsupportedEncodingException e){
			// an empty signature is returned on failure
		}
		return signMsg;
	}

}
