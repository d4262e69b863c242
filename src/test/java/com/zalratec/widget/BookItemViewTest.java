package com.zalratec.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalratec.BookItem;
import com.zalratec.ComicItem;
import com.zalratec.activity.ComicDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookItemViewTest {

    @Test
    public void aTapOpensTheDetailsOfTheTilesBookAsACatalogueComic() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookItemView tile = new BookItemView(activity);
        tile.setData(activity, new BookItem(new ArrayList<String>(Arrays.asList("10001", "星港少年", "", "", "", ""))));
        tile.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", ((ComicItem) intent.getSerializableExtra("item")).getIds());
    }
}
