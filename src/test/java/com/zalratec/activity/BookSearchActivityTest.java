/*
 * Checks the search screen: the recommended-word chips, refusal of a blank word, the clear icon,
 * and results fetched from the server. Words stored under "search_key" show first and are replaced
 * by the server's hot words, which are then stored in their place. A search hides the
 * recommendation layout and shows the result layout.
 */
package com.zalratec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.ComicItem;
import com.zalratec.TestServer;
import com.zalratec.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {

    /**
     * Returns the chip labels in child order by reading each chip's button text inside the
     * recommendation flow layout.
     */
    private static List<String> chips(BookSearchActivity search) {
        ViewGroup flow = (ViewGroup) search.findViewById(R.id.flow_layout_recommend);
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            words.add(((TextView) flow.getChildAt(i).findViewById(R.id.category_grid_view_button)).getText().toString());
        }
        return words;
    }

    @Test
    public void hotWordsShowAsChipsThatSearch() throws Exception {
        TestServer.start();
        // Stored words are one comma-joined string, and each word becomes one chip.
        SPUtils.setLocalData("search_key", "旧词,另一个");
        ActivityController<BookSearchActivity> controller = Robolectric.buildActivity(BookSearchActivity.class).create();
        final BookSearchActivity search = controller.get();
        // Checked right after create, before start and resume, so these chips can only have come
        // from storage.
        assertEquals(Arrays.asList("旧词", "另一个"), chips(search));
        controller.start().resume().visible();

        final List<String> hot = Arrays.asList("铁拳道场", "风暴骑士", "星港少年", "龙骨山", "北极星的约定");
        // The hot words arrive from the server later, so the looper runs until the whole list
        // matches; equality means the stored words were replaced rather than kept alongside.
        AppRunner.runUntil(() -> chips(search).equals(hot));
        assertEquals("铁拳道场,风暴骑士,星港少年,龙骨山,北极星的约定", SPUtils.getLocalDataByKey("search_key"));

        ((ViewGroup) search.findViewById(R.id.flow_layout_recommend)).getChildAt(2).performClick();
        // Tapping the third chip has copied its word into the edit box and run a search with it.
        assertEquals("星港少年", ((EditText) search.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_layout_recommend).getVisibility());
    }

    @Test
    public void anEmptyWordIsRefusedAndTheClearIconResets() {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        EditText word = (EditText) search.findViewById(R.id.search_edit_text);
        View clear = search.findViewById(R.id.search_delete_view);

        // Three spaces count as empty: the tap shows a toast and the result layout stays hidden.
        word.setText("   ");
        search.findViewById(R.id.search_btn_ok).performClick();
        assertEquals("请输入搜索内容哦", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_layout).getVisibility());

        word.setText("猫");
        // The clear icon shows as soon as the box holds text.
        assertEquals(View.VISIBLE, clear.getVisibility());
        search.findViewById(R.id.search_btn_ok).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_layout).getVisibility());
        clear.performClick();
        // Lets the work queued by the clear tap run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", word.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_layout).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_recommend).getVisibility());
    }

    @Test
    public void searchShowsTheServersBooksOrSaysThereAreNone() throws Exception {
        TestServer.start();
        final BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        EditText word = (EditText) search.findViewById(R.id.search_edit_text);
        final ListView results = (ListView) search.findViewById(R.id.search_result_list);

        word.setText("猫");
        search.findViewById(R.id.search_btn_ok).performClick();
        // Results arrive asynchronously; for this word the server returns one book, id 10002.
        AppRunner.runUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals("10002", ((ComicItem) results.getAdapter().getItem(0)).getIds());
        assertEquals(View.GONE, search.findViewById(R.id.search_error_layout).getVisibility());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        // Tapping a result starts the details screen with the ComicItem passed under the "item"
        // extra.
        Intent details = AppRunner.nextStarted(search);
        assertEquals(ComicDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("10002", ((ComicItem) details.getSerializableExtra("item")).getIds());

        word.setText("没有这本书");
        search.findViewById(R.id.search_btn_ok).performClick();
        final TextView state = (TextView) search.findViewById(R.id.tv_error_layout);
        AppRunner.runUntil(() -> state.getText().toString().equals(search.getString(R.string.error_view_no_data)));
        // A search with no matches shows the no-data text and also empties the earlier result
        // list, so the count drops from 1 to 0.
        assertEquals(0, results.getAdapter().getCount());
    }
}
