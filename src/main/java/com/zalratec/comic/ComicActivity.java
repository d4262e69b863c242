/*
 * Shows one chapter of a comic as a vertical list of page images. onCreate configures the global
 * Universal Image Loader and reads the ComicItem passed under the "item" extra. initView then
 * builds one image URL per page from that item and hands the list to ComicDetialAdapter for the
 * ListView.
 */
package com.zalratec.comic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lorrivo.comic.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zalratec.ComicItem;
import com.zalratec.Constants;

import java.util.ArrayList;
import java.util.List;

public class ComicActivity extends Activity {
    private ListView mListView;
    private ComicDetialAdapter mAdapter;
    private ComicItem mComic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_comic);

        // The shared loader is configured before initView, so it is ready before any list rows are
        // built.
        initImageLoader(this);

        mComic = (ComicItem) getIntent().getSerializableExtra("item");
        initView();
    }

    private void initImageLoader(Context context) {
        // The lowered thread priority keeps image work behind the UI thread, and LIFO order serves
        // the newest request first. The disk cache holds up to 100 MB under MD5-hashed file names,
        // and only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    public void initView() {
        mListView = (ListView) findViewById(R.id.list_test);

        List<String> urls = new ArrayList<String>();
        int curIndex = mComic.getCurIndex();
        int count = mComic.getCount();

        // Pages are numbered from 1 to count inclusive. For example, with book url B, curIndex 3
        // and count 2, the URLs are SERVER_URL + "mh/B3/1.jpg" and SERVER_URL + "mh/B3/2.jpg".
        for (int i = 1; i < count + 1; i++) {
            String url = Constants.SERVER_URL + "mh/" + mComic.getBookUrl() + curIndex + "/"+ i + ".jpg";
            urls.add(url);
        }

        // mAdapter is null on the first call, so an adapter is built from urls. If initView ran
        // again with an adapter already set, the newly built urls would not reach it and the old
        // list would be shown.
        if (mAdapter != null){
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter = new ComicDetialAdapter(this, urls);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }
}
