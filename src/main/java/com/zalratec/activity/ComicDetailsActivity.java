/*
 * Shows the details of one comic passed in the "item" extra and lets the user jump to any of its
 * episodes. onCreate sets the layout before setupViews, because setupViews looks up views and
 * fills the cover, text fields, rating and description from the comic. setupViews stores the
 * comic's episode list in mContentList before calling initCategory, which turns that list into one
 * grid label per episode. Tapping a label writes the chosen episode into the same ComicItem and
 * forwards it to ComicActivity. Purchase callbacks share User's static subscription flag with
 * clickBookHandle, which picks between opening a local file and the purchase screen.
 */
package com.zalratec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrivo.comic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalratec.ComicItem;
import com.zalratec.DataCollection;
import com.zalratec.PayManager;
import com.zalratec.User;
import com.zalratec.base.BaseActivity;
import com.zalratec.book.ui.ReadActivity;
import com.zalratec.comic.ComicActivity;
import com.zalratec.dialog.MouthPayDialog;
import com.zalratec.interfaces.PurchaseResultInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ComicDetailsActivity extends BaseActivity 
								  implements View.OnClickListener, PurchaseResultInterface, AdapterView.OnItemClickListener{
	private static final String TAG = "BookDetailsActivity";

	private Button mButtonReturn;
	
	private View mContent;
	
	private GridView mGridView;
	private CategoryItemAdapter mAdapter;
	private ArrayList<String> mBookCategory;
	
	/**
	 * Read from the intent once, shown by setupViews, then changed and passed on in onItemClick.
	 */
	private ComicItem mComic;
	private MouthPayDialog mMouthPayDialog;
	

	/**
	 * One integer per episode; its size is the episode count, and the element at a grid position
	 * is passed on as that episode's count.
	 */
	private ArrayList<Integer> mContentList;
	
	/**
	 * Chooses the branch in clickBookHandle: open the local file, or send non-subscribers to
	 * PurchaseActivity.
	 */
	private boolean mIsComicExist = false;
	
	private DisplayImageOptions mOptions;
	private ImageLoader mLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSerializableExtra gives null when the "item" extra is absent; setupViews logs that
		// case.
		mComic = (ComicItem) getIntent().getSerializableExtra("item");

		setContentView(R.layout.activity_comic_details);
		mContent = findViewById(R.id.containers_book_info);
		
		setupViews();
	}
	
	
	/**
	 * Display options for the image loader: a placeholder while loading, memory and disk caching,
	 * and RGB_565 bitmaps, which use two bytes per pixel instead of four.
	 */
	private void initOptions(){
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_book)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(false)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}


	private void setupViews() {

		mContent.setVisibility(View.VISIBLE);

		if (mComic == null) {
			Log.e(TAG, "can't find book, check it!");
		}
		
		mButtonReturn = (Button) findViewById(R.id.button_backward);
		mButtonReturn.setOnClickListener(this);

		RelativeLayout bookInfoContainer = (RelativeLayout) findViewById(R.id.book_info_container);
		ImageView cover = (ImageView) bookInfoContainer.findViewById(R.id.book_icon);
		TextView title = (TextView) bookInfoContainer.findViewById(R.id.book_name);
		
		TextView author = (TextView) bookInfoContainer.findViewById(R.id.book_author);
		TextView cate = (TextView) bookInfoContainer.findViewById(R.id.book_cate);
		TextView status = (TextView) bookInfoContainer.findViewById(R.id.book_status);
		RatingBar rating = (RatingBar) bookInfoContainer.findViewById(R.id.book_rating);
		

		TextView description = (TextView) findViewById(R.id.bk_details_intro_txt);

		
		// Cover art comes from assets at "cover/<ids>.jpg", so id "12" reads cover/12.jpg; on
		// IOException the ImageView keeps whatever image the layout gave it.
		try {
			
			InputStream is = getAssets().open("cover/"+mComic.getIds()+".jpg");
			Bitmap b  = BitmapFactory.decodeStream(is);
			// The stream can be closed here because decodeStream has already read the whole image.
			is.close();
			cover.setImageBitmap(b);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		title.setText(mComic.getTitle());
		author.setText("作者 : " + mComic.getAuthor());
		cate.setText("类型 : " + mComic.getType());
		
		// Must be assigned before initCategory, which builds the grid from this list.
		mContentList = mComic.getComicList();
		// The status shows the list size as the latest episode, so 12 entries read "更新至12话".
		status.setText("状态 : " + "更新至" + mContentList.size() + "话");
		rating.setProgress(mComic.getScore());
		
		description.setText(mComic.getDesc());
		
		
		initCategory();
		
	}



	/**
	 * Builds one 1-based label per episode, so 3 entries give "第1话", "第2话", "第3话", and grid
	 * position i matches list index i.
	 */
	private void initCategory(){
		mGridView = (GridView) findViewById(R.id.category_list_grid_view);
		mGridView.setOnItemClickListener(this);
		
		mBookCategory = new ArrayList<String>();
		int len = mContentList.size();
		if(mContentList != null && len > 0){
			for (int i = 0; i < len; i++) {
				mBookCategory.add("第"+ (i + 1) + "话");
			}
		}
		
		mAdapter = new CategoryItemAdapter(mBookCategory);
		
		
		mGridView.setAdapter(mAdapter);
		
	}
	
	
	/**
	 * Feeds the episode labels to the grid and reports zero items when its list is null.
	 */
	private class CategoryItemAdapter extends BaseAdapter {
		ArrayList<String> mCategoryitems;

		public CategoryItemAdapter(ArrayList<String> categoryItems) {
			mCategoryitems = categoryItems;
		} 

		@Override
		public int getCount() {
			return (mCategoryitems == null) ? 0 : mCategoryitems.size();
		}

		@Override
		public String getItem(int position) {
			return (mCategoryitems == null) ? null : mCategoryitems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup view = (ViewGroup) convertView;
			// A recycled row is reused as is, and only its text is replaced below; a new row is
			// inflated only when there is none to reuse.
			if (convertView == null) {
				view = (ViewGroup) LayoutInflater.from(ComicDetailsActivity.this).inflate(
						R.layout.cpbook_category_list_sub_item, null);

			}
			TextView categoryTitleTV = (TextView) view.findViewById(R.id.category_grid_view_button);
			categoryTitleTV.setText(mCategoryitems.get(position));

			return view;
		}

	}
	
	
	 @Override 
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // Grid positions start at 0 and episode indexes at 1, so tapping the third cell sets
		 // index 3 and count mContentList.get(2).
		 mComic.setCurIndex(position + 1);
		 mComic.setCount(mContentList.get(position));
		 
		 Intent comic = new Intent(this, ComicActivity.class);
		 // Uses the same "item" key this activity reads, so the changed comic travels on whole.
		 comic.putExtra("item", mComic);
		 startActivity(comic);
		 
	}
	
	
	/**
	 * Splits a comma list of numeric codes and joins their labels with commas, so "1,3" gives
	 * "穿越古代,玄幻仙侠"; a part that is not a number throws NumberFormatException.
	 */
	private String getTypesByKey(String key){
		String[] keys = key.split(",");
		String types = null;
		for (String k : keys) {
			if (types == null) {
				types = getTypeName(Integer.parseInt(k));
			} else {
				types += ("," + getTypeName(Integer.parseInt(k)));
			}
		}
		// types stays null only when split returns no parts, as with the input ",", and then an
		// empty string is returned.
		types = types == null ? "" : types;
		return types;
	}
	
	/**
	 * Codes 1 to 8 map to fixed genre labels; any other value gives "未知".
	 */
	private String getTypeName(int type){
		String typeName;
		switch (type) {
		case 1:
			typeName = "穿越古代";
			break;
		case 2:
			typeName = "都市言情";
			break;
		case 3:
			typeName = "玄幻仙侠";
			break;
		case 4:
			typeName = "武侠修真";
			break;
		case 5:
			typeName = "历史军事";
			break;
		case 6:
			typeName = "游戏竞技";
			break;
		case 7:
			typeName = "悬疑灵异";
			break;
		case 8:
			typeName = "名家名著";
			break;
		default:
			typeName = "未知";
			break;
		}
		return typeName;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_backward:
			// The back button closes this screen and returns to the previous one.
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private void clickBookHandle(){
		// When mIsComicExist is false and the user already subscribes, nothing happens.
		if(mIsComicExist){
			open(mComic.getIds());
		}else{
			if(!User.IS_MOUTH_USER){
				Intent payIntent = new Intent(this, PurchaseActivity.class);
				startActivity(payIntent);
			}
			
		}
	}
	
	private void open(String bookId) {
		try {
			// The file path is <public external storage>/REReader/Downloads/Cloud/<id>.ibs, so id
			// "7" gives .../7.ibs.
			File file = Environment.getExternalStoragePublicDirectory("/REReader/Downloads/Cloud/");
			String parent = file.getPath();
			String path = parent + "/" + bookId + ".ibs";
			file = new File(path);
			// File.length() is 0 both for an empty file and for a missing one, so both show the
			// toast and stop.
			if (file.length() == 0) {
				Toast.makeText(this, "该文件为空文件", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent it = new Intent();
			it.setClass(this, ReadActivity.class);
			it.putExtra("path", path);
			it.putExtra("id", bookId);
			startActivity(it);
			// The open is reported only after the reader has been started.
			DataCollection.uploadOpenBook(bookId);
		} catch (SQLException ex) {
			Log.e(TAG, "open-> SQLException error", ex);
		} catch (Exception ex) {
			Log.e(TAG, "open Exception", ex);
		}
	}
	
	/**
	 * Confirm starts payment type 1, with this activity as both context and result callback;
	 * cancel also clears the field so onPaySuccess skips a dismissed dialog.
	 */
	private void showMouthPayDialog(){
		MouthPayDialog.Builder builder = new MouthPayDialog.Builder(this);
		builder.setTitle("包月畅读");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PayManager.getInstance().startPay(
						ComicDetailsActivity.this,
						ComicDetailsActivity.this, 
						1);
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mMouthPayDialog = null;
					}
				});
		mMouthPayDialog = builder.create();
		mMouthPayDialog.show();
	}


	/**
	 * Closes the pay dialog if it is still open, then sets the static subscription flag that
	 * clickBookHandle reads, and calls User.flushMouth(true).
	 */
	public void onPaySuccess(int type) {
		if(mMouthPayDialog != null ){
			mMouthPayDialog.dismiss();
			mMouthPayDialog = null;
		}
		User.IS_MOUTH_USER = true;
		User.flushMouth(true);
		
	}

	@Override
	public void onPurchaseSuccess(int point, String code) {
		// Success is forwarded to onPaySuccess; a failure does nothing, so any open dialog stays
		// up.
		onPaySuccess(point);
	}

	@Override
	public void onPurchaseFailed(int point, String code) {
		
	}
	
}
