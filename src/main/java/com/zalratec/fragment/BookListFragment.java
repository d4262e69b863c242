/*
 * Shows one paged list of comics for a catalog id taken from the fragment's arguments, with
 * pull-to-refresh, load-more on scroll and an error view that can retry. Every load goes through
 * requestData, which asks ReadApi for page mCurrentPage with 10 items per page. The JSON reply is
 * parsed into BookItems on a background ParserTask, whose onPostExecute applies the result to
 * BookListViewAdapter and resets mState. mState keeps loads from overlapping: load-more starts
 * only from STATE_NONE, and refresh starts unless a refresh is already running. The adapter's own
 * state records whether another page may be fetched.
 */
package com.zalratec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lorrivo.comic.R;
import com.zalratec.BookItem;
import com.zalratec.BookManager;
import com.zalratec.ComicItem;
import com.zalratec.activity.ComicDetailsActivity;
import com.zalratec.adapter.BookListViewAdapter;
import com.zalratec.api.ReadApi;
import com.zalratec.base.BaseFragment;
import com.zalratec.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;
    public static final int STATE_PRESSNONE = 4;
    /**
     * Argument key for the catalog id; BookEntryFragment passes 101, 102 or 103 under it.
     */
    public static final String BUNDLE_KEY_CATALOG = "categoryId";
    private static final String LIST_TYPE_DEFAULT = "101";
    private static final String TAG = "BookListFragment";

    private ParserTask mParserTask;
    private String mCatalog = "101";
    private BookListViewAdapter mAdapter;
    private View mFooterView;

    private EmptyLayout mErrorLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private int mStoreEmptyState = -1;
    /**
     * Zero-based page number sent to ReadApi. Refresh and retry reset it to 0, load-more raises
     * it, and a failed later page steps it back.
     */
    private int mCurrentPage = 0;
    private int mResult = -1;

    /**
     * Each BookListFragment has its own, so one tab's load does not hold back another's.
     */
    public int mState = STATE_NONE;

    public static BookListFragment newInstance(int index) {
        return new BookListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refresh_book_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView(view);
    }

    @SuppressLint("InflateParams")
    public void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mListView = (ListView) findViewById(R.id.list_books);
        mErrorLayout = (EmptyLayout) findViewById(R.id.error_layout);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_green);

        mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error view restarts at page 0 in refresh mode and shows
                // NETWORK_LOADING, the same type as the first load.
                mCurrentPage = 0;
                mState = STATE_REFRESH;
                mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                requestData(true);
            }
        });

        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // The footer is added before setAdapter, as older Android versions require. It is not
        // selectable, and it counts as the last row in ListView totals, which onScroll relies on.
        mFooterView = LayoutInflater.from(view.getContext()).inflate(R.layout.list_cell_footer, null);
        mListView.addFooterView(mFooterView, null, false);

        // The fragment instance keeps its adapter when its view is rebuilt, for example when a
        // tab's view is recreated. An existing adapter is therefore reattached with no new
        // request, and only the first creation starts a load.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
        } else {
            mAdapter = new BookListViewAdapter();
            mListView.setAdapter(mAdapter);
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            // The first load runs in STATE_NONE, not STATE_REFRESH. Success therefore skips
            // onRefreshNetworkSuccess, and executeOnLoadDataSuccess appends to the empty adapter
            // instead of clearing it.
            mState = STATE_NONE;
            requestData(false);
        }

        if (mStoreEmptyState != -1){
            mErrorLayout.setErrorType(mStoreEmptyState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments mCatalog keeps its field default "101". With arguments but no catalog
        // key, it falls back to LIST_TYPE_DEFAULT, which is also "101".
        if (bundle != null){
            mCatalog = bundle.getString(BUNDLE_KEY_CATALOG);
            if (mCatalog == null) {
                mCatalog = LIST_TYPE_DEFAULT;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Only a refresh already in progress blocks a new one. Scrolling to the top and resetting
        // to page 0 make the reply replace the whole list.
        if (mState == STATE_REFRESH) {
            return;
        } else {
            mListView.setSelection(0);
            setSwipeRefreshLoadingState();
            mCurrentPage = 0;
            mState = STATE_REFRESH;
            requestData(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemClick : " + position);
        // The footer is not selectable, so clicks land on adapter items. The cast requires the
        // adapter to hold ComicItem objects, and the item is passed whole under "item".
        ComicItem book = (ComicItem) mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), ComicDetailsActivity.class);
        intent.putExtra("item", book);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load-more fires only when idle, when the list has items and when the footer row is on
        // screen. For example, with 10 books plus the footer, totalItemCount is 11, and a first
        // visible row of 5 with 6 rows visible reaches it.
        if (mState == STATE_NONE && mAdapter != null && mAdapter.getCount() != 0) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                // Only adapter states STATE_LOAD_MORE and STATE_NETWORK_ERROR allow another page.
                // executeOnLoadDataError sets STATE_NETWORK_ERROR after a later page fails, so
                // scrolling to the end again retries it.
                if (mAdapter.getState() == BookListViewAdapter.STATE_LOAD_MORE
                        || mAdapter.getState() == BookListViewAdapter.STATE_NETWORK_ERROR) {
                    // mState is set before the request, so further onScroll calls during it do
                    // nothing.
                    mCurrentPage++;
                    mState = STATE_LOADMORE;
                    requestData(false);

                    setFooterViewLoading(null);
                }
            }
        }
    }

    /**
     * Shows the footer with a spinner and loadMsg, or with the default loading text when loadMsg
     * is null or empty.
     */
    private void setFooterViewLoading(String loadMsg) {
        ProgressBar progressBar = (ProgressBar)mFooterView.findViewById(R.id.progressbar);
        TextView text = (TextView)mFooterView.findViewById(R.id.text);

        mFooterView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);

        if (loadMsg != null && loadMsg.length() > 0) {
            text.setText(loadMsg);
        } else {
            text.setText(R.string.loading);
        }
    }

    /**
     * Shows the footer with text only and the spinner hidden, for end states such as no more data.
     */
    private void setFooterViewText(int resId){
        ProgressBar progressBar = (ProgressBar)mFooterView.findViewById(R.id.progressbar);
        TextView text = (TextView)mFooterView.findViewById(R.id.text);

        mFooterView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        text.setVisibility(View.VISIBLE);
        text.setText(resId);
    }

    /**
     * Whether the reply replaces or extends the list is decided later from mState in
     * executeOnLoadDataSuccess, not at request time.
     */
    private void requestData(boolean clearData) {
        ReadApi.getBookList(mCatalog, mCurrentPage, getPageSize(), mJsonHandler);
    }

    private boolean isReadCacheData(boolean refresh) {
        return false;
    }

    private JsonHttpResponseHandler mJsonHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            // View and adapter work is skipped when the reply arrives after the fragment has been
            // detached.
            if (isAdded()) {
                if (mState == STATE_REFRESH) {
                    onRefreshNetworkSuccess();
                }
                executeParserTask(response);
            }
            Log.e("JsonHttpResponseHandler", response.toString());
        }

        // Every failure overload ends the load as a failed one.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            throwable.printStackTrace();
            executeOnLoadDataError();
            executeOnLoadFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            throwable.printStackTrace();
            executeOnLoadDataError();
            executeOnLoadFinish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            throwable.printStackTrace();
            executeOnLoadDataError();
            executeOnLoadFinish();
        }
    };

    /**
     * A refresh clears the old rows first, while the first load and load-more append. A full page
     * of 10 marks that more may follow. A shorter page, for example 7 items, marks the end and
     * shows the no-more footer. The empty view appears only when the adapter ends with no rows.
     */
    private void executeOnLoadDataSuccess(List<BookItem> data) {
        if (mState == STATE_REFRESH) {
            mAdapter.clear();
        }
        mAdapter.addData(BookManager.getInstance().getBookItems(data));
        if (data.size() == getPageSize()) {
            mAdapter.setState(BookListViewAdapter.STATE_LOAD_MORE);
        } else {
            mAdapter.setState(BookListViewAdapter.STATE_NO_MORE);
            setFooterViewText(R.string.loading_no_more);
        }
        mErrorLayout.setErrorType(mAdapter.getCount() == 0 && needShowEmptyNoData()
                ? EmptyLayout.NODATA : EmptyLayout.HIDE_LAYOUT);
    }

    private boolean needShowEmptyNoData() {
        return true;
    }

    private boolean compareTo(List<BookItem> data, BookItem entity) {
        return false;
    }

    private int getPageSize(){
        return 10;
    }

    private void onRefreshNetworkSuccess(){
        setFooterViewText(R.string.loading_success);
    }

    /**
     * A failed first page shows the full error (NETWORK_ERROR). A failed later page keeps the list
     * (HIDE_LAYOUT), steps the page back and sets STATE_NETWORK_ERROR so load-more can retry it.
     */
    private void executeOnLoadDataError(){
        if (mCurrentPage == 0) {
            mErrorLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
        } else {
            // For example, if page 2 fails, the page returns to 1, so the next load-more raises it
            // to 2 again and re-requests the same page.
            mCurrentPage--;
            mErrorLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            mAdapter.setState(BookListViewAdapter.STATE_NETWORK_ERROR);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after every load, successful or failed, so the swipe control is re-enabled and mState
     * returns to STATE_NONE, which allows refresh and load-more again.
     */
    private void executeOnLoadFinish(){
        setSwipeRefreshLoadedState();
        mState = STATE_NONE;
    }

    private void setSwipeRefreshLoadingState() {
        // Disabling the swipe gesture while refreshing stops a second pull from starting.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    private void setSwipeRefreshLoadedState() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    private void executeParserTask(JSONArray data) {
        // Any parser still running for an earlier reply is cancelled, and a cancelled AsyncTask
        // skips onPostExecute, so only the newest reply is applied.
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

    @Override
    public void onDestroy() {
        // Cancelling here keeps a pending onPostExecute from touching the adapter and views of a
        // destroyed fragment.
        cancelParserTask();
        super.onDestroy();
    }

    /**
     * Builds BookItems from the JSON array off the main thread. The list and the error flag it
     * fills are read back in onPostExecute on the main thread.
     */
    class ParserTask extends AsyncTask<Void, Void, String> {

        private final JSONArray responseData;
        private boolean parserError;
        private List<BookItem> list;

        public ParserTask(JSONArray data) {
            this.responseData = data;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                list = new ArrayList<BookItem>();
                for (int i = 0; i < responseData.length(); i++) {
                    BookItem item = new BookItem(responseData.getJSONObject(i));
                    list.add(item);
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                parserError = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String t) {
            super.onPostExecute(t);
            // Both branches end with executeOnLoadFinish, so mState returns to STATE_NONE after
            // each parse.
            if (parserError) {
                executeOnLoadDataError();
                executeOnLoadFinish();
            } else {
                executeOnLoadDataSuccess(list);
                executeOnLoadFinish();
            }
        }
    }
}
