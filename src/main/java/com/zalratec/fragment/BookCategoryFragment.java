/*
 * Shows book categories in a grid and opens a category's book list when a cell is tapped.
 * onCreateView inflates the grid and fills it at once from a comma-joined string cached by SPUtils
 * under "category". It then requests the list from ReadApi. On success the handler replaces the
 * contents of mBookCategory in place, refreshes the adapter and writes the new comma-joined string
 * back to the cache. Because the adapter holds that same list object, clearing and refilling it is
 * enough for the grid to show fresh data. Each cell shows a name with a round icon loaded from
 * assets by position.
 */
package com.zalratec.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lorrivo.comic.R;
import com.zalratec.activity.BookCategoryListActivity;
import com.zalratec.api.ReadApi;
import com.zalratec.base.BaseFragment;
import com.zalratec.utils.NetworkUtils;
import com.zalratec.utils.SPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    /**
     * Key for the cached category names, stored as one comma-joined string.
     */
    public static final String TYPE_CATE = "category";
    private FragmentActivity mActivity = null;
    private View mFragmentView = null;
    private View mRootView;
    private GridView mGridView;
    private CategoryItemAdapter mAdapter;
    private ArrayList<String> mBookCategory;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.book_category_fragment, null);
        mGridView = (GridView)mRootView.findViewById(R.id.category_list_grid_view);
        mGridView.setOnItemClickListener(this);
        // The list is new at this point and so empty, which sends control to initCategory below.
        mBookCategory = new ArrayList<String>(10);

        if (mBookCategory.size() == 0 ){
            initCategory();
        } else {
            mAdapter = new CategoryItemAdapter(mBookCategory);
            mGridView.setAdapter(mAdapter);
        }

        return mRootView;
    }

    private void initCategory() {
        // The cache holds names joined by commas; for example, "A,B,C" splits into three entries.
        // A null or empty value leaves the grid empty until the network reply arrives.
        String local = SPUtils.getLocalDataByKey(TYPE_CATE);

        if (local != null && local.length() > 0) {
            String [] split = local.split(",");
            mBookCategory.addAll(Arrays.asList(split));
        }

        // The adapter wraps mBookCategory itself, so later in-place changes by the response
        // handler appear after notifyDataSetChanged.
        mAdapter = new CategoryItemAdapter(mBookCategory);
        mGridView.setAdapter(mAdapter);

        requestCategoryData();
    }

    private void requestCategoryData() {
        ReadApi.getCategoryList(mJsonHandler);
    }

    private JsonHttpResponseHandler mJsonHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            List<String> list = new ArrayList<String>();
            String local = null;

            // An entry whose "value" is missing is skipped, because getString throws and cat stays
            // null. An empty value is also skipped. For example, values "A", "" and "B" give the
            // list [A, B] and the cache string "A,B".
            for (int i = 0; i < response.length(); i++) {
                String cat = null;

                try {
                    cat = response.getJSONObject(i).getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (cat != null && cat.length() > 0) {
                    list.add(cat);
                    if (local == null) {
                        local = cat;
                    } else {
                        local += "," + cat;
                    }
                }
            }

            // Clearing and refilling, rather than assigning a new list, keeps the object the
            // adapter already holds.
            mBookCategory.clear();
            mBookCategory.addAll(list);

            mAdapter.notifyDataSetChanged();
            // If no entry survives the filter, local stays null and is passed as null.
            SPUtils.setLocalData(TYPE_CATE, local);

            Log.d("JsonHttpResponseHandler", String.valueOf(local));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // On failure the grid keeps whatever the cache supplied.
            throwable.printStackTrace();
            NetworkUtils.networkStateTips(getActivity());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key;
        // The category id is the 1-based position padded to two digits: position 0 gives "01",
        // position 8 gives "09" and position 9 gives "10".
        if(position+1<10){
            key = "0"+(position+1);
        }else{
            key = ""+(position+1);
        }
        // The name is read back from the tapped cell's TextView, which getView filled from the
        // list.
        String value = (String)((TextView)view.findViewById(R.id.category_grid_view_button)).getText();
        Intent intent = new Intent(getActivity(), BookCategoryListActivity.class);
        intent.putExtra("categoryId", key);
        intent.putExtra("categoryName", value);
        startActivity(intent);
    }

    private class CategoryItemAdapter extends BaseAdapter{
        ArrayList<String> mCategoryitems;

        public CategoryItemAdapter(ArrayList<String> items){
            this.mCategoryitems = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells.
            return mCategoryitems==null ? 0 : mCategoryitems.size();
        }

        @Override
        public String getItem(int position) {
            return mCategoryitems==null ? null : mCategoryitems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup view =(ViewGroup) convertView;

            // A recycled cell is reused as it is, and only a null convertView inflates a new one.
            // The cast requires the layout's root to be a ViewGroup.
            if (convertView == null){
                view = (ViewGroup)LayoutInflater.from(getActivity()).inflate(
                        R.layout.cpbook_category_list_sub_item, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.category_grid_view_button);
            textView.setText(mCategoryitems.get(position));

            // Icons are numbered from 1, so position 0 loads emoji/round_1.png. A missing asset
            // throws IOException, which is caught, and no new icon is set on the text.
            int index = position + 1;
            Drawable drawable = null;

            try {
                InputStream in = getResources().getAssets().open("emoji/round_" + index + ".png");
                drawable = Drawable.createFromStream(in, "abc");
                in.close();
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here
                // to 54 by 54 pixels.
                drawable.setBounds(0, 0, 54, 54);
                textView.setCompoundDrawables(drawable, null, null, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
