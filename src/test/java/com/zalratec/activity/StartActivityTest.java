/*
 * Robolectric tests of the start screen: its four tabs and their titles, the buttons in the title
 * bar, the navigation drawer and leaving the app with the back key. Each test launches the
 * activity through AppRunner.launch, drives it with clicks, synthetic touches or key events, and
 * checks what it shows or which activity it starts. The helpers find the label drawn over a
 * button, touch a view through the window's root, force a draw so the drawer's slide moves on, and
 * send a back key press. The exit test swaps in a process-wide security manager so the app's exit
 * call throws instead of ending the run, and always puts the old one back.
 */
package com.zalratec.activity;

import static com.zalratec.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.fragment.BookCategoryFragment;
import com.zalratec.fragment.BookEntryFragment;
import com.zalratec.fragment.BookMarketFragment;
import com.zalratec.fragment.BookShelfFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void tabsShowTheirScreensUnderTheirTitles() throws Exception {
        StartActivity start = AppRunner.launch();
        assertEquals("书架", text(start, R.id.button_text_1));
        assertEquals("书城", text(start, R.id.button_text_2));
        assertEquals("分类", text(start, R.id.button_text_3));
        assertEquals("排行", text(start, R.id.button_text_4));

        // The launched activity starts on tab index 1, the market, not on the first tab.
        assertEquals(1, start.getCurrentTab());
        assertEquals("书城", text(start, R.id.text_title));
        assertTrue(AppRunner.shownTab(start) instanceof BookMarketFragment);
        assertTrue(start.findViewById(R.id.button_state2).isSelected());

        // The tabs are visited in the order 1, 3, 4, 2, so the loop ends back on the market and
        // each tap leaves a different tab; titles and screens are indexed in step with tabs.
        int[] tabs = {R.id.tab_host_1, R.id.tab_host_3, R.id.tab_host_4, R.id.tab_host_2};
        String[] titles = {"书架", "分类", "排行", "书城"};
        Class<?>[] screens = {BookShelfFragment.class, BookCategoryFragment.class, BookEntryFragment.class,
                BookMarketFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            AppRunner.tapTab(start, tabs[i]);
            assertEquals(titles[i], text(start, R.id.text_title));
            assertTrue(screens[i].isInstance(AppRunner.shownTab(start)));
            // A non-null view shows that the fragment's view was actually created, not only that
            // the fragment was chosen.
            assertNotNull(AppRunner.shownTab(start).getView());
        }
        // The market was tapped last, so the shelf tab's state button has lost its selection.
        assertFalse(start.findViewById(R.id.button_state1).isSelected());
    }

    /** The shown view that names the button: its word drawn over it. */
    private static TextView wordOn(View button) {
        ViewGroup bar = (ViewGroup) button.getParent();
        // Only siblings after the button are searched, because those are drawn over it; matching
        // left, top and width keeps another label in the same bar from being taken.
        for (int i = bar.indexOfChild(button) + 1; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && child.isShown() && child.getLeft() == button.getLeft()
                    && child.getTop() == button.getTop() && child.getWidth() == button.getWidth()) {
                return (TextView) child;
            }
        }
        // Failing here, rather than returning null, makes a missing label fail the test at this
        // point.
        throw new AssertionError("no word on the button");
    }

    private static void tap(View view) {
        // The location is in window coordinates, which the root view's touch dispatch expects; a
        // view at (10, 20) that is 100 by 40 is touched at (60, 40).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Dispatching from the root lets Android pick the topmost view under the point, so the
        // touch can land on a label drawn over a button rather than on the view that was passed
        // in.
        View decor = view.getRootView();
        long now = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the pair is read as one
        // short tap.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void titleButtonsShowTheirWordsAndATapOnTheWordReachesTheButton() throws Exception {
        StartActivity start = AppRunner.launch();
        assertEquals("菜单", wordOn(start.findViewById(R.id.button_menu)).getText().toString());
        View search = start.findViewById(R.id.button_search);
        assertEquals("搜索", wordOn(search).getText().toString());
        // The touch is aimed at the label, not the button, so the search screen opening shows that
        // a touch on the word reaches the button below it.
        tap(wordOn(search));
        assertEquals(BookSearchActivity.class.getName(),
                AppRunner.nextStarted(start).getComponent().getClassName());
    }

    /** Whether the drawer is open, once drawn: the drawer slides only as it is drawn. */
    private static boolean drawerOpen(StartActivity start, DrawerLayout drawer) {
        View decor = start.getWindow().getDecorView();
        // The draw goes to a throwaway bitmap the size of the decor view; only its side effect of
        // moving the drawer on is needed.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void menuButtonAndBackOpenAndCloseTheDrawer() throws Exception {
        final StartActivity start = AppRunner.launch();
        final DrawerLayout drawer = (DrawerLayout) start.findViewById(R.id.drawer_layout);
        View menu = start.findViewById(R.id.button_menu);

        menu.performClick();
        AppRunner.runUntil(() -> drawerOpen(start, drawer));
        // A second click on the same menu button closes the drawer it opened.
        menu.performClick();
        AppRunner.runUntil(() -> !drawerOpen(start, drawer));

        menu.performClick();
        AppRunner.runUntil(() -> drawerOpen(start, drawer));
        // While the drawer is open, back is reported as handled and only closes the drawer; the
        // activity does not start to finish.
        assertTrue(pressBack(start));
        AppRunner.runUntil(() -> !drawerOpen(start, drawer));
        assertFalse(start.isFinishing());
    }

    private static boolean pressBack(StartActivity start) {
        // onKeyDown is called directly with a back key-down event, and its return value tells
        // whether the activity consumed the key.
        return start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // The app's second press ends the process: here the exit is stopped where it is asked for.
        SecurityManager before = System.getSecurityManager();
        // Every permission check is allowed, so the only thing this manager blocks is exit; it
        // throws with the status so the test can see that 0 was asked for.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            StartActivity start = AppRunner.launch();
            assertTrue(pressBack(start));
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // Waiting 2.1 s puts the second press outside the two-second window, so it shows the
            // toast again instead of exiting.
            Thread.sleep(2100);
            // Clearing the recorded toast ensures that the next check sees a toast from the second
            // press, not the one left over from the first.
            ShadowToast.reset();
            assertTrue(pressBack(start));
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(start.isFinishing());

            try {
                // This third press comes right after the second, within two seconds, so the app
                // asks to exit and the manager throws.
                pressBack(start);
                fail("the app did not exit");
            } catch (SecurityException expected) {
                assertEquals("exit 0", expected.getMessage());
            }
            // The activity was told to finish before exit was called.
            assertTrue(start.isFinishing());
        } finally {
            // The previous manager is restored even when an assertion fails, so later tests run
            // without the exit block.
            System.setSecurityManager(before);
        }
    }
}
