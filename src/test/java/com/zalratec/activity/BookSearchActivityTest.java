package com.zalratec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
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
        SPUtils.setLocalData("search_key", "旧词,另一个");
        ActivityController<BookSearchActivity> controller = Robolectric.buildActivity(BookSearchActivity.class).create();
        final BookSearchActivity search = controller.get();
        assertEquals(Arrays.asList("旧词", "另一个"), chips(search));
        controller.start().resume().visible();

        final List<String> hot = Arrays.asList("铁拳道场", "星港少年", "龙骨山", "樱花坡道", "宿舍四人组");
        AppRunner.runUntil(() -> chips(search).equals(hot));
        assertEquals("铁拳道场,星港少年,龙骨山,樱花坡道,宿舍四人组", SPUtils.getLocalDataByKey("search_key"));

        ((ViewGroup) search.findViewById(R.id.flow_layout_recommend)).getChildAt(2).performClick();
        assertEquals("龙骨山", ((EditText) search.findViewById(R.id.search_edit_text)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_layout_recommend).getVisibility());
    }

    @Test
    public void anEmptyWordIsRefusedAndTheClearIconResets() {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        EditText word = (EditText) search.findViewById(R.id.search_edit_text);
        View clear = search.findViewById(R.id.search_delete_view);

        word.setText("   ");
        search.findViewById(R.id.search_btn_ok).performClick();
        assertEquals("请输入搜索内容哦", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_layout).getVisibility());

        word.setText("猫");
        assertEquals(View.VISIBLE, clear.getVisibility());
        search.findViewById(R.id.search_btn_ok).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_layout).getVisibility());
        clear.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", word.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_result_layout).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_recommend).getVisibility());
    }
}
