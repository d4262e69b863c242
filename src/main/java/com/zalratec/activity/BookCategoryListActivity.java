package com.zalratec.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.fragment.BookListFragment;
import com.zalratec.utils.FragmentUtils;

/**
 * The books of one category ("categoryId"), under its name ("categoryName").
 */
public class BookCategoryListActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_category_list);
        TextView title = (TextView) findViewById(R.id.text_actionbar_title);
        title.setText(getIntent().getStringExtra("categoryName"));
        findViewById(R.id.button_backward).setOnClickListener(this);

        // A recreated activity gets its list back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(BookListFragment.BUNDLE_KEY_CATALOG, getIntent().getStringExtra("categoryId"));
            FragmentUtils.switchFragmentEasy(getSupportFragmentManager(), R.id.fragment_content, null,
                    BookListFragment.class, args, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_backward) {
            finish();
        }
    }
}
