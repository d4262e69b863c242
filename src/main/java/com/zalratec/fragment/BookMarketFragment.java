/*
 * Shows a fixed list of nine comics in a ListView and opens a detail screen for the tapped one.
 * onViewCreated looks up the views, wires the error layout's click and the list's item click, then
 * shows the content and fills the list. A click on the error layout repeats those last two steps.
 * mActivity is set in onActivityCreated and is read only when an item is tapped.
 */
package com.zalratec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorrivo.comic.R;
import com.zalratec.BookManager;
import com.zalratec.ComicItem;
import com.zalratec.activity.ComicDetailsActivity;
import com.zalratec.adapter.BookListViewAdapter;
import com.zalratec.base.BaseFragment;
import com.zalratec.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class BookMarketFragment extends BaseFragment{
	private static final String TAG = "BookMarketFragment";
	
	private FragmentActivity mActivity;
	private View mFragmentView;
	private View mContent;
	private EmptyLayout mErrorLayout;
	private ListView mBestBookList;
	private BookListViewAdapter mAdapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_bookmarket, container, false);
		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		mContent = findViewById(R.id.market_content);
		mBestBookList = (ListView)findViewById(R.id.list_best_book);
		mErrorLayout = (EmptyLayout)findViewById(R.id.search_error_layout);
		
		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initWithCache();
				requestBestListData();
			}
		});
		
		mBestBookList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's data, which initBestList attached during
				// onViewCreated, so the adapter exists before any click can arrive.
				ComicItem item = (ComicItem)mAdapter.getItem(position);
				Intent intent = new Intent(mActivity, ComicDetailsActivity.class);
				// The key "item" must match the one the receiving activity reads.
				intent.putExtra("item", item);
				startActivity(intent);
				
			}
			
		});
		
		initWithCache();
		requestBestListData();
	}
	
	public void onResume(){
		super.onResume();
	}

	/**
	 * Only resets visibility: it shows the content and hides the error layout. No data is loaded
	 * here.
	 */
	private void initWithCache(){
		mContent.setVisibility(View.VISIBLE);
		mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
	}
	
	private void requestBestListData(){
		initBestList();
	}
	
	private void initBestList(){
		// The adapter is created once and reused on every refresh.
		if(mAdapter == null){
			mAdapter = new BookListViewAdapter();
		}
		// The order of these ids is the display order, so 10003 appears last.
		int[] comics = {10001, 10002, 10004, 10005, 10006, 10007, 10008, 10009, 10003};
		List<ComicItem> list = new ArrayList<ComicItem>();
		for(int i = 0; i< comics.length; i++){
			// The looked-up item is added without a check.
			ComicItem item = BookManager.getInstance().getBookItemById(comics[i]);
			list.add(item);
		}
		// Clearing first stops a second refresh from appending another nine entries.
		mAdapter.clear();
		mAdapter.addData(list);
		mBestBookList.setAdapter(mAdapter);
	}
}
