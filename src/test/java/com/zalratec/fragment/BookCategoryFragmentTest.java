/*
 * Tests the category tab. Categories cached in SPUtils as a comma-separated string show as soon as
 * the tab opens. The server's list then replaces them in the grid and is written back to the
 * cache. Tapping a category opens its book list with the category's id and name.
 */
package com.zalratec.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.TestServer;
import com.zalratec.activity.BookCategoryListActivity;
import com.zalratec.activity.StartActivity;
import com.zalratec.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookCategoryFragmentTest {

    /**
     * A fresh cell is built for each adapter position, so the names reflect the adapter's data
     * whether or not the grid has laid out its rows.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) cell.findViewById(R.id.category_grid_view_button)).getText().toString());
        }
        return names;
    }

    @Test
    public void cachedCategoriesShowAtOnceThenTheServersOpenTheirBooks() throws Exception {
        TestServer.start();
        // The cache holds one comma-separated string, here two names.
        SPUtils.setLocalData(BookCategoryFragment.TYPE_CATE, "旧分类,另一个");
        StartActivity start = AppRunner.launch();

        // Before the looper runs again, so before the server's answer can arrive.
        start.findViewById(R.id.tab_host_3).performClick();
        // Running the pending transaction now creates the category fragment's view at once, while
        // the looper is still held back.
        start.getSupportFragmentManager().executePendingTransactions();
        final GridView grid = (GridView) start.findViewById(R.id.category_list_grid_view);
        assertEquals(Arrays.asList("旧分类", "另一个"), names(grid));

        final List<String> fromServer = Arrays.asList("热血", "搞笑", "恋爱");
        AppRunner.runUntil(() -> names(grid).equals(fromServer));
        // After the server answers, the cache holds the new names joined by commas in the same
        // order.
        assertEquals("热血,搞笑,恋爱", SPUtils.getLocalDataByKey(BookCategoryFragment.TYPE_CATE));

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = AppRunner.nextStarted(start);
        assertEquals(BookCategoryListActivity.class.getName(), intent.getComponent().getClassName());
        // The second category, "搞笑", is sent with the id "02".
        assertEquals("02", intent.getStringExtra("categoryId"));
        assertEquals("搞笑", intent.getStringExtra("categoryName"));
    }
}
