/*
 * Tests the paged book lists behind the three rank tabs and the category list screen, all loaded
 * from a test server started before each test. The helpers reach the BookListViewAdapter behind
 * the list's footer wrapper, read the comic ids it holds, read the footer text and tap a row to
 * get the id of the comic it opens. offline makes loads fail by refusing connections to one port
 * through a temporary security manager, then restores it. The tests cover first pages, the next
 * page on scroll, refresh, tabs loading on their own, recovery after failed loads and an empty
 * category.
 */
package com.zalratec.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.ComicItem;
import com.zalratec.TestServer;
import com.zalratec.activity.BookCategoryListActivity;
import com.zalratec.activity.ComicDetailsActivity;
import com.zalratec.activity.StartActivity;
import com.zalratec.adapter.BookListViewAdapter;
import com.zalratec.api.ApiHttpClient;
import com.zalratec.book.ui.ReadApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookListFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    private static BookListViewAdapter adapter(ListView list) {
        // The list wraps the adapter to show its footer.
        return (BookListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The ids come from the adapter's data in order, including rows not yet laid out.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<String>();
        for (ComicItem comic : adapter(list).getData()) {
            ids.add(comic.getIds());
        }
        return ids;
    }

    private static ListView listOf(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list_books);
    }

    private static String footer(ListView list) {
        // The footer's text view is found through the list, since the footer is the list's only
        // view with this id.
        return ((TextView) list.findViewById(R.id.text)).getText().toString();
    }

    private static String openedComic(Activity activity, ListView list, int position) throws Exception {
        // The row is built fresh, and its position also serves as the row id for the click.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        Intent intent = AppRunner.nextStarted(activity);
        assertEquals(ComicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return ((ComicItem) intent.getSerializableExtra("item")).getIds();
    }

    @Test
    public void rankListsShowTheServersPagesRefreshAndOpenDetails() throws Exception {
        StartActivity start = AppRunner.launch();
        AppRunner.tapTab(start, R.id.tab_host_4);
        Fragment entry = AppRunner.shownTab(start);
        Fragment[] pages = new Fragment[3];
        for (int i = 0; i < 3; i++) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // these tags fetch the three pages of the rank pager.
            pages[i] = entry.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
        }
        final ListView recommended = listOf(pages[0]);
        final ListView fresh = listOf(pages[1]);
        final ListView hot = listOf(pages[2]);
        // Each list's first page holds 10 books.
        AppRunner.runUntil(() -> ids(recommended).size() == 10 && ids(fresh).size() == 10 && ids(hot).size() == 10);
        assertEquals(Arrays.asList("10004", "10001", "10008", "10011", "10012", "10002", "10005", "10006", "10007",
                "10009"), ids(recommended));
        assertEquals("10012", ids(fresh).get(0));
        assertEquals("10004", ids(hot).get(0));
        // The error layout stays hidden after a successful load.
        assertEquals(View.GONE, start.findViewById(R.id.error_layout).getVisibility());

        // The list calls this as its last row shows: the next page, the last one, is asked for.
        ((BookListFragment) pages[0]).onScroll(recommended, 5, 6, 11);
        AppRunner.runUntil(() -> ids(recommended).size() == 12);
        assertEquals(Arrays.asList("10010", "10003"), ids(recommended).subList(10, 12));
        // The second page brought only 2 books, so the footer says there is no more.
        assertEquals("没有更多了", footer(recommended));

        ((BookListFragment) pages[0]).onRefresh();
        // A refresh goes back to the first page, so the 12 rows drop to 10.
        AppRunner.runUntil(() -> ids(recommended).size() == 10);
        // Idling one more second checks that no late page adds the 2 rows back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, ids(recommended).size());

        // Row 1 of the recommended list opens comic 10001.
        assertEquals("10001", openedComic(start, recommended, 1));
    }

    /** Takes the step with the server out of reach, until the app has seen the failure. */
    private static void offline(Runnable step, Callable<Boolean> failed) throws Exception {
        SecurityManager before = System.getSecurityManager();
        // The app's client keeps its connections open; they are closed, and new ones are refused.
        Field client = ApiHttpClient.class.getDeclaredField("mClient");
        // mClient is a private static field, so it is read with a null target once access is
        // allowed.
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).getHttpClient().getConnectionManager()
                .closeIdleConnections(0, TimeUnit.MILLISECONDS);
        // Every permission check is allowed; only connecting to port 8765 is refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkConnect(String host, int port) {
                if (port == 8765) {
                    throw new SecurityException("offline");
                }
            }
        });
        try {
            step.run();
            // The old manager stays out until the app has seen the failure, so the failed request
            // cannot reach the server in the meantime.
            AppRunner.runUntil(failed);
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void eachTabLoadsOnItsOwnAndAFailedLoadCanBeTakenAgain() throws Exception {
        StartActivity start = AppRunner.launch();
        AppRunner.tapTab(start, R.id.tab_host_4);
        Fragment entry = AppRunner.shownTab(start);
        final BookListFragment[] tabs = new BookListFragment[3];
        final ListView[] lists = new ListView[3];
        for (int i = 0; i < 3; i++) {
            tabs[i] = (BookListFragment) entry.getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            lists[i] = listOf(tabs[i]);
        }
        // All three tabs must finish their first pages before the tests that follow.
        AppRunner.runUntil(() -> ids(lists[0]).size() == 10 && ids(lists[1]).size() == 10 && ids(lists[2]).size() == 10);

        // While the new list refreshes, the recommended one still loads its next page.
        tabs[1].onRefresh();
        tabs[0].onScroll(lists[0], 5, 6, 11);
        // The recommended list reaches 12 books while the new list's refresh is under way.
        AppRunner.runUntil(() -> ids(lists[0]).size() == 12);

        // The hot list's next page fails: the list stays, and scrolling to its end asks for that page again.
        offline(() -> tabs[2].onScroll(lists[2], 5, 6, 11),
                () -> adapter(lists[2]).getState() == BookListViewAdapter.STATE_NETWORK_ERROR);
        // The list already has rows, so a failed next page leaves the error layout hidden.
        assertEquals(View.GONE, tabs[2].getView().findViewById(R.id.error_layout).getVisibility());
        // The same scroll to the end asks again for the page that failed.
        tabs[2].onScroll(lists[2], 5, 6, 11);
        AppRunner.runUntil(() -> ids(lists[2]).size() == 12);
        // The hot list's second page adds 10003 and 10005 after the first 10.
        assertEquals(Arrays.asList("10003", "10005"), ids(lists[2]).subList(10, 12));

        // A failed refresh lets the list be pulled again.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) tabs[2].getView().findViewById(R.id.swipe_refresh_layout);
        // The swipe layout being enabled again is the sign that the failed refresh has ended.
        offline(tabs[2]::onRefresh, swipe::isEnabled);
        // A failed refresh shows the error layout, unlike the failed next page above.
        assertEquals(View.VISIBLE, tabs[2].getView().findViewById(R.id.error_layout).getVisibility());
        tabs[2].onRefresh();
        // With connections allowed again, a refresh brings back the first page of 10 books.
        AppRunner.runUntil(() -> ids(lists[2]).size() == 10);
    }

    @Test
    public void aCategoryListsItsBooksAndAnEmptyOneSaysSo() throws Exception {
        Intent intent = new Intent(ReadApplication.getContext(), BookCategoryListActivity.class)
                .putExtra("categoryId", "02").putExtra("categoryName", "搞笑");
        BookCategoryListActivity category = Robolectric.buildActivity(BookCategoryListActivity.class, intent)
                .setup().get();
        assertEquals("搞笑", ((TextView) category.findViewById(R.id.text_actionbar_title)).getText().toString());
        final ListView list = (ListView) category.findViewById(R.id.list_books);
        // Category "02" has 4 books, fewer than the 10 a full page holds.
        AppRunner.runUntil(() -> ids(list).size() == 4);
        assertEquals(Arrays.asList("10002", "10005", "10008", "10010"), ids(list));
        assertEquals("没有更多了", footer(list));
        assertEquals("10005", openedComic(category, list, 1));

        // The same intent is reused with category "09", for which the server returns no books.
        intent.putExtra("categoryId", "09").putExtra("categoryName", "无");
        final BookCategoryListActivity empty = Robolectric.buildActivity(BookCategoryListActivity.class, intent)
                .setup().get();
        final TextView state = (TextView) empty.findViewById(R.id.tv_error_layout);
        // The wait ends once the error view shows the no-data text.
        AppRunner.runUntil(() -> state.getText().toString().equals(empty.getString(R.string.error_view_no_data)));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.error_layout).getVisibility());
        assertEquals(0, ids((ListView) empty.findViewById(R.id.list_books)).size());
    }
}
