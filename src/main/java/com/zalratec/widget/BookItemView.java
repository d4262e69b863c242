package com.zalratec.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalratec.BookItem;
import com.zalratec.BookManager;
import com.zalratec.activity.ComicDetailsActivity;

/**
 * 单本书籍视图
 */
public class BookItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Book tile showing a cover and title; a tap opens the details screen for the item set through
     * setData.
     */
    private ImageView mBookCover;
    private TextView mBookName;
    private Context mContext;
    private Activity mActivity;
    private BookItem mItem;
    private ImageLoader mLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions;
    private ImageLoadingListener animateFirstListener = new SimpleImageLoadingListener();

    public BookItemView(Context context) {
        super(context);
        this.mContext = context;
        initView(inflate(context, R.layout.widget_view_book, this));
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(inflate(context, R.layout.widget_view_book, this));
    }

    /**
     * 初始化UI
     *
     * @param view
     */
    private void initView(View view) {
        mBookCover = (ImageView) view.findViewById(R.id.book_item_cover);
        mBookName = (TextView) view.findViewById(R.id.book_item_title);
        this.setOnClickListener(this);

        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. For example, a 200x300
        // cover takes 120,000 bytes rather than 240,000. The default_book drawable shows until the
        // cover loads.
        mOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_book)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(false)
                .build();
    }

    /**
     * 设置数据
     *
     * @param activity
     * @param bookID
     * @param bookName
     */
    public void setData(Activity activity, int bookID, String bookName) {
        // bookID is used as a drawable resource id, not a lookup key, so the tile holds no book.
        mActivity = activity;
        mItem = null;
        mBookCover.setImageResource(bookID);
        mBookName.setText(bookName);
    }

    /**
     * 设置数据
     *
     * @param activity
     * @param item
     */
    public void setData(Activity activity, BookItem item) {
        mActivity = activity;
        mItem = item;
        mBookName.setText(item.getTitle());
        // Cover is loaded asynchronously from the item's URL using the memory and disk caches set
        // in initView.
        mLoader.displayImage(item.getCoverUrl(), mBookCover, mOptions, animateFirstListener);
    }

    @Override
    public void onClick(View v) {
        // mActivity is assigned only in setData, so setData must run before the tile can be
        // clicked. A tile without a book opens nothing; the details show the catalogue's comic.
        if (mItem == null) {
            return;
        }
        Intent intent = new Intent(mContext, ComicDetailsActivity.class);
        intent.putExtra("item", BookManager.getInstance().getBookItemById(mItem.getIds()));
        mActivity.startActivity(intent);
    }
}
