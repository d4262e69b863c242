/*
 * Prints a plain-text snapshot of the main screen after launch instead of asserting anything: the
 * title, the four tabs with the selected one in brackets, the shelf's book titles and the market
 * list's titles.
 */
package com.zalratec;

import static com.zalratec.AppRunner.text;

import android.widget.ListView;

import com.lorrivo.comic.R;
import com.zalratec.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, as a launcher would, and prints what the main screen
 * shows. Not part of the test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StartActivity start = AppRunner.launch();
        StringBuilder screen = new StringBuilder("\n== " + text(start, R.id.text_title) + " ==\ntabs:");
        int[] tabs = {R.id.button_text_1, R.id.button_text_2, R.id.button_text_3, R.id.button_text_4};
        int[] icons = {R.id.button_state1, R.id.button_state2, R.id.button_state3, R.id.button_state4};
        for (int i = 0; i < tabs.length; i++) {
            // Selection is read from each tab's icon view and the label from the text view at the
            // same index, so the two id arrays must stay in step.
            boolean selected = start.findViewById(icons[i]).isSelected();
            screen.append(selected ? " [" : " ").append(text(start, tabs[i])).append(selected ? "]" : "");
        }
        screen.append("\nshelf:");
        // Shelf titles come from BookManager rather than from the shelf's views.
        for (BookShelfItem book : BookManager.getInstance().getBookShelfList()) {
            screen.append(" ").append(book.getTitle());
        }
        screen.append("\nmarket:");
        ListView market = (ListView) start.findViewById(R.id.list_best_book);
        for (int i = 0; i < market.getAdapter().getCount(); i++) {
            screen.append(" ").append(((ComicItem) market.getAdapter().getItem(i)).getTitle());
        }
        System.out.println(screen);
    }
}
