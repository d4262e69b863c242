/*
 * Lists four monthly plans and runs the purchase of one. Tapping a row either tells a current
 * subscriber their plan and free downloads left, or opens a confirm dialog that starts PayManager
 * payment. mClickMouthType links the tapped row, the dialog's confirm button and the success
 * callback, which stores that type in User's static fields. A failed purchase is only logged.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrivo.comic.R;
import com.zalratec.PayManager;
import com.zalratec.User;
import com.zalratec.dialog.CustomDialog;
import com.zalratec.interfaces.PurchaseResultInterface;

import java.util.ArrayList;

/**
 * 包月畅读页面
 * */
public class PurchaseActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, PurchaseResultInterface{
	
	private ListView mList;
	private PayListAdapter mAdapter;
	
	private Button mBtnReturn;
	private CustomDialog mPurchaseDialog;
	/**
	 * The 1-based plan type of the last tapped row, used by both the payment call and
	 * onPaySuccess.
	 */
	private int mClickMouthType = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   
		setupViews();
	}

	private void setupViews() {
		setContentView(R.layout.activity_pay_mouth);
		TextView title = (TextView) findViewById(R.id.text_actionbar_title);
		title.setText("包月VIP");
		
		mBtnReturn = (Button) findViewById(R.id.button_backward);
		mBtnReturn.setOnClickListener(this);
		
		mList = (ListView) findViewById(R.id.pay_list);
		mList.setOnItemClickListener(this);
		
		initList();
		
	}
	
	/**
	 * Row order sets the plan type: position 0 is type 1 through position 3 is type 4, and the
	 * price strings are for display only.
	 */
	private void initList(){
		mAdapter = new PayListAdapter(this);
		ArrayList<PurchaseData> list = new ArrayList<PurchaseActivity.PurchaseData>();
		
		PurchaseData month = new PurchaseData("新手包月", 
											  "点击购买新手包月\n每月可以免费下载观看10本小说", 
											  "10");
		list.add(month);
		
		PurchaseData crew = new PurchaseData("普通会员", 
											 "点击购买普通会员\n每月可以免费下载观看15本小说", 
											 "15");
		list.add(crew);
		
		PurchaseData advanced = new PurchaseData("高级会员", 
				 							     "点击购买高级会员\n每月可以免费下载观看20本小说", 
				 							     "20");
		list.add(advanced);
		
		PurchaseData silver = new PurchaseData("白金会员", 
				 							   "点击购买白金会员\n每月可以免费下载观看30本小说", 
				 							   "30");
		list.add(silver);
		mAdapter.setList(list);
		mList.setAdapter(mAdapter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_backward:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(User.IS_MOUTH_USER){
			int mType = User.TYPE_OF_MOUTH;
			// Free downloads left are the allowance minus those used, so 15 free and 4 downloaded
			// shows 11.
			int num = User.COUNT_OF_FREE - User.COUNT_OF_DOWNLOAD;
			if(mType == 1){
				Toast.makeText(this, "已购买新手包月\n还可以免费下载" + num + "本小说", Toast.LENGTH_LONG).show();
			}else if(mType == 2){
				Toast.makeText(this, "已购买普通会员\n还可以免费下载" + num + "本小说", Toast.LENGTH_LONG).show();
			}else if(mType == 3){
				Toast.makeText(this, "已购买高级会员\n还可以免费下载" + num + "本小说", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "已购买白金会员\n还可以免费下载" + num + "本小说", Toast.LENGTH_LONG).show();
			}
		}else{
			Log.i("PurchaseActivity", "onItemClick : " + position);
			PurchaseData data = (PurchaseData) mAdapter.getItem(position);
			// Tapping the third row (position 2) selects type 3.
			mClickMouthType = position + 1;
			
			CustomDialog.Builder builder = new CustomDialog.Builder(this); 
			builder.setTitle(data.title);
			// The price is appended to the description, as in "仅需15元".
			builder.setMessage(data.desc + "\n仅需" + data.price + "元");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PayManager.getInstance().startPay(PurchaseActivity.this, PurchaseActivity.this, mClickMouthType);
				}
			});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clearing the field lets onPaySuccess skip a dialog that was already
							// dismissed.
							mPurchaseDialog = null;
						}
					});
			mPurchaseDialog = builder.create();
			mPurchaseDialog.show();
		}
		
	}
	
	/**
	 * setList must be called before the adapter is attached, because getCount and getView read
	 * mList without a null check.
	 */
	private class PayListAdapter extends BaseAdapter{
		private ArrayList<PurchaseData> mList;
		private Context mContext;
		
		public PayListAdapter(Context context){
			mContext = context; 
		}
		
		public void setList(ArrayList<PurchaseData> list){
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup root;
			// A recycled row is refilled below; a new row is inflated only when there is none to
			// reuse.
			if(convertView != null){
				root=(ViewGroup) convertView;
			}else{
				root=(ViewGroup) View.inflate(mContext, R.layout.list_pay_item, null);
			}
			
			TextView title = (TextView) root.findViewById(R.id.book_title_name);
			TextView desc = (TextView) root.findViewById(R.id.book_type);
			TextView price = (TextView) root.findViewById(R.id.book_price);
			
			PurchaseData data = mList.get(position);
			title.setText(data.title);
			desc.setText(data.desc);
			price.setText(data.price + "元");
			
			return root;
		}
		
	}
	
	/**
	 * A plain holder for one row's title, description and price text.
	 */
	private class PurchaseData{
		
		public PurchaseData(String title, String desc, String price){
			this.title = title;
			this.desc = desc;
			this.price = price;
		}
		
		public String title;
		public String desc;
		public String price;
	}
	
	@Override
	public void onPurchaseSuccess(int point, String code) {
		Log.e("onPurchase", "onPurchaseSuccess");
		// onPaySuccess ignores this argument and records the type stored in mClickMouthType.
		onPaySuccess(point);
	}

	@Override
	public void onPurchaseFailed(int point, String code) {
		// Only logs the failure; the confirm dialog stays open so the user can try again or
		// cancel.
		Log.e("onPurchase", "onPurchaseFailed");
	}
	
	public void onPaySuccess(int type) {
		if(mPurchaseDialog != null) {
			mPurchaseDialog.dismiss();
			mPurchaseDialog = null;
		}
		// The type is stored before the subscription flag, so onItemClick can name this plan on
		// the next tap.
		User.TYPE_OF_MOUTH = mClickMouthType;
		User.IS_MOUTH_USER = true;
		User.flushMouth(true);
	}

}
