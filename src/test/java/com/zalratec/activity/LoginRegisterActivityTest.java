/*
 * Checks the login and register screen: the two tabs, the order in which each form validates its
 * fields, the show-password toggle, and full register and login round trips against the server. A
 * validation failure shows a toast with no dialog, while a server answer follows a dialog that is
 * closed before its toast. The static login fields of User are cleared and reloaded with initUser
 * to show what was saved.
 */
package com.zalratec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.TestServer;
import com.zalratec.User;
import com.zalratec.widget.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterActivityTest {

    private LoginRegisterActivity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // Runs work posted during setup before each test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text on whichever activity mActivity holds at the time.
     */
    private void type(int field, String text) {
        ((EditText) mActivity.findViewById(field)).setText(text);
    }

    /** Taps the button and returns the toast it shows, which no request may follow. */
    private String tap(int button) {
        // Resets the toast record so that a missing toast reads as null, not as an older one.
        ShadowToast.reset();
        mActivity.findViewById(button).performClick();
        // No dialog means the tap stopped at validation and sent no request.
        assertNull(ShadowDialog.getLatestDialog());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void tabsSwitchBetweenLoginAndRegister() {
        assertEquals("登录注册", ((TextView) mActivity.findViewById(R.id.text_actionbar_title)).getText().toString());
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) mActivity.findViewById(R.id.pager_tabstrip);
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
        // The strip's children are the tab text views, in page order.
        assertEquals("快速登录", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("免费注册", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // The click sets the pager's page, and the strip's page listener then marks only that tab
        // as selected.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void loginChecksThePhoneThenThePassword() {
        assertEquals("请输入手机号", tap(R.id.login_click));
        type(R.id.edit_login_account, "1381234567");
        // Ten digits fail the phone check.
        assertEquals("请输入正确的手机号", tap(R.id.login_click));
        type(R.id.edit_login_account, "13812345678");
        assertEquals("请输入密码", tap(R.id.login_click));
        type(R.id.edit_login_password, "abc12");
        // Five characters fail a length rule and show the password hint string; "abc!1234" passes
        // the length rule but fails the format check.
        assertEquals(mActivity.getString(R.string.qihoo_accounts_register_password_hint), tap(R.id.login_click));
        type(R.id.edit_login_password, "abc!1234");
        assertEquals("密码格式错误", tap(R.id.login_click));
    }

    @Test
    public void registerChecksThePhoneThePasswordAndItsConfirmation() {
        assertEquals("请输入手机号", tap(R.id.register_reg_click));
        type(R.id.register_telphone_text, "23812345678");
        // Eleven digits starting with 2 still fail the phone check.
        assertEquals("请输入正确的手机号", tap(R.id.register_reg_click));
        type(R.id.register_telphone_text, "13812345678");
        type(R.id.register_password_text, "abcdefghij0123456789x");
        // Twenty-one characters are refused with the hint, and a space is refused as bad format.
        assertEquals(mActivity.getString(R.string.qihoo_accounts_register_password_hint), tap(R.id.register_reg_click));
        type(R.id.register_password_text, "abc 1234");
        assertEquals("密码格式错误", tap(R.id.register_reg_click));
        type(R.id.register_password_text, "abc1234");
        // The checks run one at a time, so the confirmation is only checked once the phone and
        // password pass.
        assertEquals("请输入验证密码", tap(R.id.register_reg_click));
        type(R.id.register_password_text_verify, "abc1235");
        assertEquals("请检查两次输入是否一致", tap(R.id.register_reg_click));
    }

    @Test
    public void showPasswordTogglesThePlainText() {
        EditText password = (EditText) mActivity.findViewById(R.id.edit_login_password);
        Button show = (Button) mActivity.findViewById(R.id.login_show_password);
        password.setText("abc123");
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals("隐藏", show.getText().toString());
        // After the toggle the cursor sits at the end of the six characters.
        assertEquals(6, password.getSelectionEnd());
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("显示", show.getText().toString());
    }

    /** Taps the button and lets the app run until the server's answer shows as a toast. */
    private String answer(LoginRegisterActivity activity, int button) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // The assertion on the latest dialog throws if none was shown, so answer requires the tap
        // to open a dialog.
        AppRunner.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String newPhone() {
        // Builds eleven digits, 139 followed by a random number zero-padded to eight; for example
        // 42 gives 13900000042, so runs against the long-lived server rarely reuse a registered
        // phone.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    @Test
    public void registeredAccountsLogInAndAreSaved() throws Exception {
        TestServer.start();
        String phone = newPhone();
        type(R.id.register_telphone_text, phone);
        type(R.id.register_password_text, "abc123");
        type(R.id.register_password_text_verify, "abc123");
        assertEquals("注册成功", answer(mActivity, R.id.register_reg_click));
        // A successful register finishes the activity.
        assertTrue(mActivity.isFinishing());
        // Clearing the static fields before initUser shows the account was saved, not just held in
        // memory.
        User.isLogin = false;
        User.registerAccount = null;
        User.initUser();
        assertTrue(User.isLogin);
        assertEquals(phone, User.registerAccount);

        LoginRegisterActivity again = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // type writes to mActivity, so it must point at the new activity.
        mActivity = again;
        type(R.id.register_telphone_text, phone);
        type(R.id.register_password_text, "xyz789");
        type(R.id.register_password_text_verify, "xyz789");
        // Registering the same phone again fails and the screen stays open.
        assertEquals("注册失败", answer(again, R.id.register_reg_click));
        assertFalse(again.isFinishing());

        type(R.id.edit_login_account, phone);
        type(R.id.edit_login_password, "xyz789");
        // The wrong password gets the first-error string, not the unknown-phone one.
        assertEquals(again.getString(R.string.qihoo_accounts_login_pwd_error_first), answer(again, R.id.login_click));
        assertFalse(again.isFinishing());

        // The login flag is cleared and flushed before the correct login, so the final initUser
        // check follows this login rather than the registration.
        User.isLogin = false;
        User.flushLogin();
        type(R.id.edit_login_password, "abc123");
        assertEquals("登录成功", answer(again, R.id.login_click));
        assertTrue(again.isFinishing());
        User.isLogin = false;
        User.initUser();
        assertTrue(User.isLogin);
    }

    @Test
    public void unknownPhoneCannotLogIn() throws Exception {
        TestServer.start();
        type(R.id.edit_login_account, newPhone());
        type(R.id.edit_login_password, "abc123");
        // A phone that was never registered gets the valid-phone string and leaves the user logged
        // out.
        assertEquals(mActivity.getString(R.string.qihoo_accounts_findpwd_valid_phone), answer(mActivity, R.id.login_click));
        assertFalse(mActivity.isFinishing());
        assertFalse(User.isLogin);
    }
}
