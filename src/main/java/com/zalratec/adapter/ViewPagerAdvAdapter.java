/*
 * Drives an endless banner carousel: the pager is told it has Integer.MAX_VALUE pages, and each
 * page index is mapped onto a fixed list of image views by taking it modulo the list size.
 * setImageList must be called before any page is built, and it also makes this adapter the click
 * handler for every image. A click reads the image's tag as an index into the banner data, reports
 * the click, then opens either a book detail screen or a web page.
 */
package com.zalratec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalratec.BannerItem;
import com.zalratec.BookManager;
import com.zalratec.DataCollection;
import com.zalratec.activity.ComicDetailsActivity;
import com.zalratec.activity.ExtraWebActivity;

import java.util.List;

public class ViewPagerAdvAdapter extends PagerAdapter implements View.OnClickListener {

	private List<ImageView> mImageList;
	private List<BannerItem> mDataList;
	private Activity mActivity;
	private Context mContext;

	/**
	 * The context must be an Activity, since it is cast to one for starting screens; any other
	 * context throws ClassCastException here.
	 */
	public ViewPagerAdvAdapter(Context context, List<BannerItem> dataList) {
		mActivity = (Activity) context;
		mContext = context;
		mDataList = dataList;
	}

	public void setImageList(List<ImageView> listImageView) {
		mImageList = listImageView;

		// Registers the click handler on each image here, so views added to the list later get no
		// handler.
		for(int i=0; i< mImageList.size(); i++){
			mImageList.get(i).setOnClickListener(this);
		}

	}

	@Override
	public int getCount() {
		// effectively endless paging for the banner carousel
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {

		
			// With three images, position 7 maps to image 1. An empty image list makes the modulo
			// throw ArithmeticException.
			int realPosition = position % mImageList.size();  
			View v = mImageList.get(realPosition);
			// With one or two images the pages beside this one hold the same view
			if (v.getParent() != null) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			view.addView(v,0);
			
			if(realPosition<0){  //当前position小于0  可以不要该语句 
				realPosition=realPosition + mImageList.size();  
				}  
				return mImageList.get(realPosition);  
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		
		int realPosition = position % mImageList.size();  
		if(realPosition<0){  //当前position小于0  可以不要该语句 
		realPosition=realPosition + mImageList.size();  
		}  
		ImageView v = mImageList.get(realPosition);
        view.removeView(v);	
	}

	@Override
	public void onClick(View v) {
		// Each image's tag must hold its index in mDataList, as text or as a value whose toString
		// parses as an int.
		int index = Integer.parseInt(v.getTag().toString());
		BannerItem item = mDataList.get(index);
		// Types other than book and net do nothing. For book, the banner param is both reported
		// and used to look up the book passed to the detail screen.
		if(item.getType().equals("book")){
			DataCollection.uploadClickBanner(item.getId(), item.getParam());
			Intent intent=new Intent(mContext, ComicDetailsActivity.class);
			intent.putExtra("item", BookManager.getInstance().getBookItemById(item.getParam()));
			mActivity.startActivity(intent);
		}else if(item.getType().equals("net")){
			DataCollection.uploadClickBanner(item.getId(), "");
			Intent intent=new Intent(mContext,ExtraWebActivity.class);
			intent.putExtra("item",item);
			mActivity.startActivity(intent);
		}
	}
}
