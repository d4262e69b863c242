/*
 * Checks the plan list of the purchase screen and its confirm dialog. Confirming saves a monthly
 * membership to User, which the test proves by clearing the static fields and reloading them with
 * initUser. Cancelling leaves the user as they were, and a user who already holds a plan gets a
 * toast instead of a dialog.
 */
package com.zalratec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds a fresh row for the position, clicks it, and idles the looper so the dialog or toast
     * the click triggers is in place before the caller checks.
     */
    private static View tapPlan(ListView plans, int position) {
        View row = plans.getAdapter().getView(position, null, plans);
        plans.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void choosingAPlanAndConfirmingMakesTheUserAVip() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        ListView plans = (ListView) purchase.findViewById(R.id.pay_list);
        assertEquals(4, plans.getAdapter().getCount());
        String[] titles = {"新手包月", "普通会员", "高级会员", "白金会员"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(plans.getAdapter().getView(i, null, plans), R.id.book_title_name));
        }

        // The plan at position 1 costs 15; confirming it sets the membership type to 2 and the
        // free download count to 15, the same figure as the price.
        View row = tapPlan(plans, 1);
        assertEquals("15元", text(row, R.id.book_price));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("普通会员", text(confirm.getWindow().getDecorView(), R.id.title));
        // The dialog's title repeats the plan's name and its message ends with the price.
        assertTrue(text(confirm.getWindow().getDecorView(), R.id.message).endsWith("仅需15元"));

        confirm.findViewById(R.id.positiveButton).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        User.IS_MOUTH_USER = false;
        User.initUser();
        assertTrue(User.IS_MOUTH_USER);
        assertEquals(2, User.TYPE_OF_MOUTH);
        assertEquals(15, User.COUNT_OF_FREE);

        // Resetting the dialog record lets a null latest dialog prove that the second tap opened
        // none.
        ShadowDialog.reset();
        tapPlan(plans, 3);
        assertNull(ShadowDialog.getLatestDialog());
        // The toast names the plan already held and its free count, not the plan just tapped.
        assertEquals("已购买普通会员\n还可以免费下载15本小说", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingThePlanLeavesTheUserAsTheyWere() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        tapPlan((ListView) purchase.findViewById(R.id.pay_list), 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.negativeButton).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(User.IS_MOUTH_USER);
    }
}
