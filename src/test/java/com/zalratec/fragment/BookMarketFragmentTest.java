/*
 * Tests the market tab: it lists the catalogue in a fixed order, fills a row with title, author
 * and cover, and opens the details screen for a tapped book. Detaching the fragment and attaching
 * it again recreates its view, and the list must still hold the catalogue once, not twice.
 */
package com.zalratec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.ComicItem;
import com.zalratec.activity.ComicDetailsActivity;
import com.zalratec.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookMarketFragmentTest {

    @Test
    public void marketListsTheCatalogueAndOpensADetailsScreen() throws Exception {
        StartActivity start = AppRunner.launch();
        ListView list = (ListView) start.findViewById(R.id.list_best_book);

        // The expected order has nine ids, with 10003 last rather than in number order.
        String[] ids = {"10001", "10002", "10004", "10005", "10006", "10007", "10008", "10009", "10003"};
        assertEquals(ids.length, list.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((ComicItem) list.getAdapter().getItem(i)).getIds());
        }
        // Row 0 is built fresh to check its title, author and cover.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("星港少年", ((TextView) row.findViewById(R.id.tv_new_book_title)).getText().toString());
        assertEquals("林澈", ((TextView) row.findViewById(R.id.tv_new_book_author)).getText().toString());
        // Any drawable on the cover view is accepted; only its presence is checked.
        assertNotNull(((ImageView) row.findViewById(R.id.new_book_cover)).getDrawable());

        list.performItemClick(row, 0, 0);
        Intent intent = AppRunner.nextStarted(start);
        assertEquals(ComicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("10001", ((ComicItem) intent.getSerializableExtra("item")).getIds());

        // The fragment makes its view anew and keeps its list: the catalogue still shows once.
        Fragment market = AppRunner.shownTab(start);
        // Detaching with commitNow destroys the fragment's view at once, and attaching rebuilds it
        // while the fragment object, with its data, stays.
        market.getFragmentManager().beginTransaction().detach(market).commitNow();
        market.getFragmentManager().beginTransaction().attach(market).commitNow();
        // The list view is looked up again because the old one went with the destroyed view.
        list = (ListView) start.findViewById(R.id.list_best_book);
        assertEquals(ids.length, list.getAdapter().getCount());
    }
}
