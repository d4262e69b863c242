/*
 * Tests the navigation drawer's user rows for a guest, for a saved account that logs in and out,
 * and for a VIP. clickOpens clicks a view and returns the class name of the activity that click
 * started. The VIP test stores its member type and download count before launch, so the drawer
 * reads them when it is built.
 */
package com.zalratec.fragment;

import static com.zalratec.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.User;
import com.zalratec.activity.LoginRegisterActivity;
import com.zalratec.activity.PurchaseActivity;
import com.zalratec.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    private static String clickOpens(StartActivity start, int id) throws Exception {
        start.findViewById(id).performClick();
        // If the click starts nothing, nextStarted has no intent to give and the test fails.
        return AppRunner.nextStarted(start).getComponent().getClassName();
    }

    @Test
    public void guestSeesTheirStateAndTheRowsOpenLoginAndPurchase() throws Exception {
        StartActivity start = AppRunner.launch();
        assertEquals("游客未登录", text(start, R.id.menu_userId));
        assertEquals("登录", text(start, R.id.menu_text_logout));
        // The VIP label is invisible for a guest, not gone.
        assertEquals(View.INVISIBLE, start.findViewById(R.id.menu_user_vip_label).getVisibility());
        assertEquals("开通VIP", text(start, R.id.menu_user_pay));

        assertEquals(LoginRegisterActivity.class.getName(), clickOpens(start, R.id.user_change));
        assertEquals(PurchaseActivity.class.getName(), clickOpens(start, R.id.menu_user_pay));
        assertEquals(LoginRegisterActivity.class.getName(), clickOpens(start, R.id.menu_text_logout));
    }

    @Test
    public void savedAccountLogsInAndOut() throws Exception {
        StartActivity start = AppRunner.launch();
        // With credentials already in User, tapping the login row logs in directly and opens no
        // screen.
        User.registerAccount = "13812345678";
        User.registerPassword = "abc123";

        start.findViewById(R.id.menu_text_logout).performClick();
        assertTrue(User.isLogin);
        assertEquals("13812345678", text(start, R.id.menu_userId));
        assertEquals("退出登录", text(start, R.id.menu_text_logout));

        // A second tap on the same row logs out and opens the login screen.
        assertEquals(LoginRegisterActivity.class.getName(), clickOpens(start, R.id.menu_text_logout));
        assertEquals("游客未登录", text(start, R.id.menu_userId));
        assertEquals("登录", text(start, R.id.menu_text_logout));
    }

    @Test
    public void vipRowTellsAVipTheDownloadsLeft() throws Exception {
        // Member type 2 is stored through flushMouth and shows as "普通会员".
        User.TYPE_OF_MOUTH = 2;
        User.flushMouth(true);
        // With 4 downloads stored, the toast reports 11 free downloads left.
        User.COUNT_OF_DOWNLOAD = 4;
        User.flushDownLoadCount();
        StartActivity start = AppRunner.launch();

        assertEquals(View.VISIBLE, start.findViewById(R.id.menu_user_vip_label).getVisibility());
        assertEquals("普通会员", text(start, R.id.menu_user_pay));
        start.findViewById(R.id.menu_user_pay).performClick();
        assertEquals("已购买普通会员\n还可以免费下载11本小说", ShadowToast.getTextOfLatestToast());
        // Tapping the row as a VIP only shows the toast and starts no activity.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }
}
