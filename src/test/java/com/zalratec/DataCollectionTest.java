/*
 * Drives three user actions on the launched app and checks that each one makes the local server
 * record exactly one usage report, in order. Reports are counted from the number recorded before
 * the test, because the server keeps reports from earlier tests in the same run.
 */
package com.zalratec;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.lorrivo.comic.R;
import com.zalratec.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

    @Test
    public void marketVisitOpenedBookAndBannerClickReachTheServer() throws Exception {
        TestServer.start();
        final int before = TestServer.reports().size();
        StartActivity start = AppRunner.launch();
        AppRunner.runUntil(() -> TestServer.reports().size() == before + 1);

        AppRunner.tapTab(start, R.id.tab_host_1);
        GridView shelf = (GridView) start.findViewById(R.id.bookShelf);
        shelf.performItemClick(shelf.getAdapter().getView(2, null, shelf), 2, 2);
        AppRunner.runUntil(() -> TestServer.reports().size() == before + 2);

        DataCollection.uploadClickBanner("7", "10003");
        AppRunner.runUntil(() -> TestServer.reports().size() == before + 3);

        // Reports read "type ext1 ext2", so empty extras leave trailing spaces, as the launch
        // report's two spaces show.
        List<String> reports = TestServer.reports().subList(before, before + 3);
        assertEquals("market  ", reports.get(0));
        assertEquals("openbook A126 ", reports.get(1));
        assertEquals("banner 7 10003", reports.get(2));
    }
}
