/*
 * Supplies rows for a book list: each row shows a ComicItem's title, author and description, plus
 * a cover image read from the app's bundled assets by the item's ids. The backing list is held by
 * reference, not copied. setData, addData and clear change it and refresh the view, while
 * setBooklist swaps it without a refresh. A footer state code is stored for callers but plays no
 * part in drawing rows.
 */
package com.zalratec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalratec.ComicItem;
import com.zalratec.book.ui.ReadApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BookListViewAdapter extends BaseAdapter {

	/**
	 * 底部显示状态：加载更多 或者  没有更多
	 * STATE_LESS_ONE_PAGE：少于一页时不显示ListView底部
	 * STATE_NO_MORE：没有更多数据
	 * STATE_LOAD_MORE: 加载更多
	 */
	public final static int STATE_LOAD_MORE = 1;
	public final static int STATE_NO_MORE = 2;
	public final static int STATE_NO_DATA = 3;
	public final static int STATE_LESS_ONE_PAGE = 4;
	public final static int STATE_NETWORK_ERROR = 5;
	public final static int STATE_OTHER = 6;

	/**
	 * Starts as STATE_LESS_ONE_PAGE; nothing in this class reads it, so its meaning rests with the
	 * code that calls setState and getState.
	 */
	protected int state = STATE_LESS_ONE_PAGE;
	private Context mContext = null;
	/**
	 * Shared with whoever passed it in, so additions and clears here also change the caller's
	 * list.
	 */
	private ArrayList<ComicItem> mBooklist;

	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;


	/**
	 * Leaves mOptions unset, since only the two-argument constructor calls initOptions.
	 */
	public BookListViewAdapter() {
		mBooklist = new ArrayList<ComicItem>();
		mContext = ReadApplication.getContext();
	}

	
	public BookListViewAdapter(Context context, ArrayList<ComicItem> list) {
		this.mContext = context;
		this.mBooklist = list;
		initOptions();
	}
	
	private void initOptions(){
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(250))
				.build();
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public ArrayList<ComicItem> getBooklist() {
		return mBooklist;
	}


	/**
	 * Unlike setData this does not call notifyDataSetChanged, so the caller must refresh the view
	 * after swapping lists.
	 */
	public void setBooklist(ArrayList<ComicItem> mBooklist) {
		this.mBooklist = mBooklist;
	}

	public int getCount() {
		return mBooklist.size();
	}

	public Object getItem(int position) {
		return mBooklist.get(position);
	}

	/**
	 * The row position doubles as its id, so ids shift when items are inserted or removed.
	 */
	public long getItemId(int position) {

		return position;
	}

	public void setData(ArrayList<ComicItem> data) {
		this.mBooklist = data;
		notifyDataSetChanged();
	}

	public ArrayList<ComicItem> getData() {
		return mBooklist;
	}

	/**
	 * A null or empty batch, or a null backing list, adds nothing, yet the view is still notified.
	 */
	public void addData(List<ComicItem> data) {
		if(mBooklist != null && data != null && !data.isEmpty()){
			mBooklist.addAll(data);
		}
		notifyDataSetChanged();
	}

    /**
     * Empties the shared list in place, so the caller's reference is emptied too; a null list
     * throws NullPointerException.
     */
    public void clear(){
		mBooklist.clear();
		notifyDataSetChanged();
    }



	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = null;
		// A recycled row is reused as is; every text and image below is overwritten so nothing
		// from its previous item remains. Both branches assume the layout root is a
		// RelativeLayout.
		if (convertView != null) {
			layout = (RelativeLayout) convertView;
		} else {
			layout = (RelativeLayout) View.inflate(mContext, R.layout.recommend_list_item, null);
		}
		ImageView bookCover = (ImageView) layout.findViewById(R.id.new_book_cover);
		TextView title = (TextView) layout.findViewById(R.id.tv_new_book_title);
		TextView author = (TextView) layout.findViewById(R.id.tv_new_book_author);
		TextView desc = (TextView) layout.findViewById(R.id.tv_new_book_desc);

		ComicItem item = mBooklist.get(position);

		title.setText(item.getTitle());
		author.setText(item.getAuthor());
		desc.setText(item.getDesc());


		// covers are bundled in the assets folder
		InputStream in ;
		// For an item whose ids is 42 this opens cover/42.jpg, decodes it and closes the stream
		// before showing the bitmap.
		try {
			in = mContext.getAssets().open("cover/"+ item.getIds()+".jpg");
			Bitmap bp = BitmapFactory.decodeStream(in);
			in.close();
			bookCover.setImageBitmap(bp);
		} catch (IOException e) {
			// Clearing the image keeps a recycled row from showing the previous book's cover when
			// this one has no asset.
			e.printStackTrace();
			bookCover.setImageBitmap(null);
		}
		return layout;
	}

}
