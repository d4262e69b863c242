/*
 * Opens the details screen for the book with id 10001, taken from BookManager with no server
 * involved, and checks its cover, text fields, rating and chapter grid. Tapping a chapter starts
 * the page viewer with a ComicItem under the "item" extra.
 */
package com.zalratec.activity;

import static com.zalratec.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.BookManager;
import com.zalratec.ComicItem;
import com.zalratec.book.ui.ReadApplication;
import com.zalratec.comic.ComicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComicDetailsActivityTest {

    @Test
    public void detailsShowTheComicAndItsChaptersOpenTheirPages() throws Exception {
        // The screen takes its book from the "item" extra, the same key the viewer intent carries
        // later.
        Intent intent = new Intent(ReadApplication.getContext(), ComicDetailsActivity.class)
                .putExtra("item", BookManager.getInstance().getBookItemById(10001));
        ComicDetailsActivity details = Robolectric.buildActivity(ComicDetailsActivity.class, intent).setup().get();

        assertNotNull(((ImageView) details.findViewById(R.id.book_icon)).getDrawable());
        assertEquals("星港少年", text(details, R.id.book_name));
        assertEquals("作者 : 林澈", text(details, R.id.book_author));
        assertEquals("类型 : 热血", text(details, R.id.book_cate));
        assertEquals("状态 : 更新至4话", text(details, R.id.book_status));
        // The rating bar's progress is checked as a raw number, not as a star count.
        assertEquals(10, ((RatingBar) details.findViewById(R.id.book_rating)).getProgress());
        assertEquals("少年阿航在星港长大,梦想驾驶属于自己的飞船。", text(details, R.id.bk_details_intro_txt));

        GridView chapters = (GridView) details.findViewById(R.id.category_list_grid_view);
        assertEquals(4, chapters.getAdapter().getCount());
        // getView builds a fresh cell for position 1, the second chapter, so its label can be read
        // without the grid laying out.
        View second = chapters.getAdapter().getView(1, null, chapters);
        assertEquals("第2话", ((TextView) second.findViewById(R.id.category_grid_view_button)).getText().toString());

        chapters.performItemClick(second, 1, 1);
        Intent pages = AppRunner.nextStarted(details);
        assertEquals(ComicActivity.class.getName(), pages.getComponent().getClassName());
        ComicItem comic = (ComicItem) pages.getSerializableExtra("item");
        // Tapping position 1 gives a current index of 2, so the chapter index the viewer receives
        // is one-based.
        assertEquals(2, comic.getCurIndex());
        assertEquals(5, comic.getCount());
    }
}
