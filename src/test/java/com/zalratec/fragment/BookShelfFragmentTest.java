/*
 * Tests the shelf tab. It shows the books named in the bookname array plus a last cell that
 * switches to the market. Tapping a book starts the reader with the book's id and file path, and
 * the reader shows that file's text. A simulated restart checks that the shelf and the sign-in
 * count and day are read back from storage.
 */
package com.zalratec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.BookManager;
import com.zalratec.User;
import com.zalratec.activity.StartActivity;
import com.zalratec.book.ui.ReadActivity;
import com.zalratec.book.ui.ReadApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    /**
     * The shelf is the tab at tab_host_1, and its grid is looked up after the tap so the
     * fragment's view exists.
     */
    private static GridView openShelf(StartActivity start) {
        AppRunner.tapTab(start, R.id.tab_host_1);
        return (GridView) start.findViewById(R.id.bookShelf);
    }

    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String title(GridView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.shelf_item_title)).getText().toString();
    }

    @Test
    public void shelfShowsTheBooksAndALastCellThatOpensTheMarket() throws Exception {
        StartActivity start = AppRunner.launch();
        GridView grid = openShelf(start);
        String[] names = start.getResources().getStringArray(R.array.bookname);

        // 4 cells: one for each of the 3 names, plus the last cell.
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], title(grid, i));
        }
        assertEquals("更多小说", title(grid, 3));

        grid.performItemClick(cell(grid, 3), 3, 3);
        // Idling the main looper runs the posted work that switches to the market tab.
        shadowOf(Looper.getMainLooper()).idle();
        // The last cell brings the activity back to tab index 1, the market.
        assertEquals(1, start.getCurrentTab());
        assertEquals("书城", ((TextView) start.findViewById(R.id.text_title)).getText().toString());
        assertTrue(AppRunner.shownTab(start) instanceof BookMarketFragment);
    }

    @Test
    public void tappingABookOpensItsTextInTheReader() throws Exception {
        StartActivity start = AppRunner.launch();
        GridView grid = openShelf(start);

        // The book at position 1 has the id A328, and its file is A328.ibs under the reader's
        // cloud downloads folder.
        grid.performItemClick(cell(grid, 1), 1, 1);
        Intent intent = AppRunner.nextStarted(start);
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A328", intent.getStringExtra("id"));
        String path = intent.getStringExtra("path");
        assertTrue(path.endsWith("/REReader/Downloads/Cloud/A328.ibs"));

        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        String text = ((TextView) reader.findViewById(R.id.content)).getText().toString();
        // The reader shows the whole file decoded as UTF-8, so the two must match exactly.
        assertEquals(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8), text);
        assertTrue(text.startsWith("灯塔守望者"));
    }

    @Test
    public void theShelfAndTheSignInsSurviveARestart() throws Exception {
        AppRunner.launch();
        // A sign-in that the server took, as the shelf stores it.
        User.setSignDay();
        User.SIGN_COUNT = 3;
        // flushSign writes the sign count and day to storage so the restart below can read them
        // back.
        User.flushSign();
        // A restart: the process and what it held in memory are gone, the stored data stays.
        BookManager.getInstance().getBookShelfList().clear();
        User.SIGN_COUNT = 0;
        User.SIGN_LAST_DAY = 0;
        ((ReadApplication) ReadApplication.getContext()).onCreate();
        assertEquals(3, User.SIGN_COUNT);
        // The stored day is the day of the year on which the sign-in was set.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), User.SIGN_LAST_DAY);

        // A new launch builds the shelf again from what was reloaded.
        GridView grid = openShelf(AppRunner.launch());
        String[] names = grid.getResources().getStringArray(R.array.bookname);
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], title(grid, i));
        }
    }
}
