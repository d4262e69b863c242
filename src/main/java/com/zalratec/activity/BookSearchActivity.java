/*
 * Runs the book search screen: a panel of tappable hot-word chips and a result list whose loading,
 * error and empty states are shown through an EmptyLayout. On creation it draws chips from the
 * cached word string and asks the server for fresh words, caching their comma-joined form. A
 * search from the button, the keyboard action, a chip or the retry area hides the keyboard, shows
 * the result panel and sends the query. The JSON reply is parsed into BookItems on an AsyncTask,
 * converted to ComicItems by BookManager and appended to the adapter. Tapping a result opens
 * ComicDetailsActivity with that item.
 */
package com.zalratec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lorrivo.comic.R;
import com.zalratec.BookItem;
import com.zalratec.BookManager;
import com.zalratec.ComicItem;
import com.zalratec.adapter.BookListViewAdapter;
import com.zalratec.api.ReadApi;
import com.zalratec.utils.SPUtils;
import com.zalratec.widget.EmptyLayout;
import com.zalratec.widget.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchActivity extends Activity implements View.OnClickListener,
		TextWatcher, AdapterView.OnItemClickListener {

	private static final String TAG = "BookSearchActivity";

	private Button mBtnReturn;
	private ImageView mIconDeleteText;
	private EditText mEditTextSearch;
	private Button mBtnSearch;

	private LinearLayout mLayoutSearchRecommend;
	private LinearLayout mLayoutSearchResult;
	private EmptyLayout mErrorLayout;

	private FlowLayout mFlowRecommend;
	private ListView mListView;
	private BookListViewAdapter mAdapter;

	private ParserTask mParserTask;

	/**
	 * Handles the hot-word reply: reads hot_word from each object, URL-decodes it, skips entries
	 * that fail or come out empty, and builds both the chip list and a comma-joined cache string.
	 */
	private JsonHttpResponseHandler mJsonHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONArray response) {
			List<String> relist = new ArrayList<String>();
			String key = null;
			for (int i = 0; i < response.length(); i++) {
				String name = null;
				try {
					name = response.getJSONObject(i).getString("hot_word");
					// URLDecoder turns %XX sequences into UTF-8 characters and '+' into a space.
					name = URLDecoder.decode(name, "UTF-8");

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (null == name || name.length() <= 0) {
					continue;
				}

				relist.add(name);

				// Words a and b give key "a,b"; with no usable words key stays null, and null is
				// what gets cached.
				if (null == key) {
					key = name;
				} else {
					key = key + "," + name;
				}
			}

			setRecommendData(relist);
			SPUtils.setLocalData("search_key", key);
			Log.d("JsonHttpResponseHandler", String.valueOf(key));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// A failed hot-word request leaves whatever chips the cache produced.
			throwable.printStackTrace();
		}
	};

	/**
	 * Search reply handler; the three onFailure overloads cover error bodies parsed as an array,
	 * as a raw string and as an object, and all of them show the network error state.
	 */
	private JsonHttpResponseHandler mSearchHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONArray response) {
			// Hides the loading state before parsing, so an empty or failed parse must set its own
			// state afterwards.
			mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
			executeParserTask(response);
			Log.e("JsonHttpResponseHandler", response.toString());
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			throwable.printStackTrace();
			mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			throwable.printStackTrace();
			mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			throwable.printStackTrace();
			mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_book);
		setupViews();
	}

	private void setupViews() {
		TextView titleText = (TextView) findViewById(R.id.text_actionbar_title);
		titleText.setText("搜索");

		mBtnReturn = (Button) findViewById(R.id.button_backward);
		mBtnReturn.setOnClickListener(this);

		mIconDeleteText = (ImageView) findViewById(R.id.search_delete_view);
		mEditTextSearch = (EditText) findViewById(R.id.search_edit_text);
		mBtnSearch = (Button) findViewById(R.id.search_btn_ok);

		mLayoutSearchResult = (LinearLayout) findViewById(R.id.search_result_layout);
		mLayoutSearchRecommend = (LinearLayout) findViewById(R.id.search_layout_recommend);
		mErrorLayout = (EmptyLayout) findViewById(R.id.search_error_layout);

		mFlowRecommend = (FlowLayout) findViewById(R.id.flow_layout_recommend);
		mListView = (ListView) findViewById(R.id.search_result_list);

		mIconDeleteText.setOnClickListener(this);
		mEditTextSearch.addTextChangedListener(this);
		mBtnSearch.setOnClickListener(this);

		mEditTextSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes the search action only when a search was
						// actually sent; false leaves the key to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							return searchBookByKeywords();
						}
						return false;
					}
				});

		mErrorLayout
				.setOnLayoutClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry shows loading and searches again with whatever text is in the box.
						mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
						searchBookByKeywords();
					}
				});

		mListView.setOnItemClickListener(BookSearchActivity.this);
		mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

		// mAdapter is null on a fresh instance, so the else branch creates it.
		if (null != mAdapter) {
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter = new BookListViewAdapter();
			mListView.setAdapter(mAdapter);
		}

		requestKeyData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps a running parse from updating the views of a destroyed activity, since
		// a cancelled AsyncTask does not reach onPostExecute.
		cancelParserTask();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_backward:
			finish();
			break;
		case R.id.search_btn_ok:
			searchBookByKeywords();
			break;
		case R.id.search_delete_view:
			// Clearing the text also fires afterTextChanged, which hides this icon.
			mEditTextSearch.setText("");
			mLayoutSearchResult.setVisibility(View.GONE);
			mLayoutSearchRecommend.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() == 0) {
			mIconDeleteText.setVisibility(View.GONE);
		} else {
			mIconDeleteText.setVisibility(View.VISIBLE);
		}
	}

	private void requestKeyData() {
		ReadApi.getHotSearchKey(mJsonHandler);
		// Cached words are drawn here; a successful network reply runs setRecommendData, which
		// clears these chips and draws the fresh list instead.
		initKeyWithLocalData();
	}

	private void initKeyWithLocalData() {
		String keys = SPUtils.getLocalDataByKey("search_key");

		if (null != keys && keys.length() > 0) {
			// Splits the string written by mJsonHandler back into words.
			String[] names = keys.split(",");
			setRecommendData(Arrays.asList(names));
		}
	}

	private boolean searchBookByKeywords() {
		boolean result = true;
		String searchText = mEditTextSearch.getText().toString();

		// Whitespace-only input fails the trim check, but a valid query is sent untrimmed.
		if (searchText.length() > 0 && searchText.trim().length() > 0) {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);

			requestSearchData(searchText);

		} else {
			result = false;
			Toast.makeText(BookSearchActivity.this, "请输入搜索内容哦", Toast.LENGTH_LONG)
					.show();
		}

		// True only when a request was sent.
		return result;

	}

	@SuppressLint("InflateParams")
	private void setRecommendData(List<String> list) {
		// Removing old chips first makes each call replace the panel rather than add to it.
		mFlowRecommend.removeAllViews();

		for (String itemName : list) {
			if (null == itemName || itemName.length() <= 0) {
				continue;
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			ViewGroup layout = (ViewGroup) inflater.inflate(
					R.layout.cpbook_category_list_sub_item, null);

			// 32 dp converted to pixels by dp2px.
			layout.setMinimumHeight(dp2px(32));

			TextView text = (TextView) layout
					.findViewById(R.id.category_grid_view_button);
			text.setText(itemName);

			mFlowRecommend.addView(layout);

			// The click reads the label from the tapped view, puts it in the box with the cursor
			// at the end and runs the normal search path.
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View listLayout) {

					TextView text = (TextView) listLayout
							.findViewById(R.id.category_grid_view_button);
					CharSequence name = text.getText();

					if (null != name && name.length() > 0) {
						mEditTextSearch.setText(name);

						Editable ea = mEditTextSearch.getText();
						Selection.setSelection(ea, ea.length());
						searchBookByKeywords();
					}

				}
			});
		}
	}

	private int dp2px(int dip) {
		float dp_mdpi = getResources().getDisplayMetrics().density;
		// The cast truncates toward zero: 32 dp at density 1.33 is 42.56, giving 42 px.
		return (int) (dip * dp_mdpi);
	}

	private void requestSearchData(String name) {
		mLayoutSearchResult.setVisibility(View.VISIBLE);
		mLayoutSearchRecommend.setVisibility(View.GONE);
		ReadApi.searchBook(name, mSearchHandler);

		// Cleared so the new results are not added to the previous search's list.
		mAdapter.clear();
		mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
	}

	private void executeParserTask(JSONArray data) {
		// Cancels any earlier parse so results from an older search are not appended after this
		// one.
		cancelParserTask();
		mParserTask = new ParserTask(data);
		mParserTask.execute();
	}

	private void cancelParserTask() {
		if (mParserTask != null) {
			mParserTask.cancel(true);
			mParserTask = null;
		}
	}

	class ParserTask extends AsyncTask<Void, Void, String> {

		private final JSONArray responseData;
		private boolean parserError;
		private List<BookItem> list;

		public ParserTask(JSONArray data) {
			this.responseData = data;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Any failure while building items discards the whole batch through parserError; the
			// returned string is always null and unused.
			try {
				list = new ArrayList<BookItem>();
				for (int i = 0; i < responseData.length(); i++) {
					BookItem entity = new BookItem(responseData.getJSONObject(i));
					list.add(entity);
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				parserError = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread, so views can be updated here.
			if (parserError) {
				mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
			} else {
				executeOnLoadDataSuccess(list);
			}
		}
	}

	private void executeOnLoadDataSuccess(List<BookItem> list) {
		List<ComicItem> comics = BookManager.getInstance().getBookItems(list);
		mAdapter.addData(comics);
		// An empty result turns on NODATA after the adapter update.
		if (comics.isEmpty()) {
			mErrorLayout.setErrorType(EmptyLayout.NODATA);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(TAG, "onItemClick : " + position);
		ComicItem entity = (ComicItem) mAdapter.getItem(position);

		Intent intent = new Intent(this, ComicDetailsActivity.class);
		// putExtra needs ComicItem to be Serializable or Parcelable to compile.
		intent.putExtra("item", entity);
		startActivity(intent);
	}

}
