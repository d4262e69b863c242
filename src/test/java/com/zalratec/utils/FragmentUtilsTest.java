package com.zalratec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentUtilsTest {

    public static class First extends Fragment {
    }

    public static class Second extends Fragment {
    }

    private static final int CONTAINER = 0x1234;
    private FragmentManager mManager;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER);
        activity.setContentView(container);
        mManager = activity.getSupportFragmentManager();
    }

    private Fragment switchTo(Fragment current, Class<? extends Fragment> clazz, Bundle args) {
        Fragment shown = FragmentUtils.switchFragmentEasy(mManager, CONTAINER, current, clazz, args, false);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void switchingShowsTheNewFragmentAndHidesTheCurrentOne() {
        Bundle args = new Bundle();
        args.putString("key", "value");
        Fragment first = switchTo(null, First.class, args);
        assertTrue(first instanceof First);
        assertEquals("value", first.getArguments().getString("key"));
        assertTrue(first.isAdded());
        assertFalse(first.isHidden());

        Fragment second = switchTo(first, Second.class, null);
        assertTrue(second.isAdded());
        assertFalse(second.isHidden());
        assertTrue(first.isHidden());
    }

    @Test
    public void switchingBackReusesTheFragmentOfThatClass() {
        Fragment first = switchTo(null, First.class, null);
        Fragment second = switchTo(first, Second.class, null);

        assertSame(first, switchTo(second, First.class, null));
        assertFalse(first.isHidden());
        assertTrue(second.isHidden());
        assertEquals(2, mManager.getFragments().size());
    }
}
