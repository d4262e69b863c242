package com.zalratec;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lorrivo.comic.R;

import com.zalratec.activity.SplashActivity;
import com.zalratec.activity.StartActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app as its host would: starts activities and lets the main looper run.
 */
public class AppRunner {

    /**
     * Lets the main looper run, 100 ms of the app's time at a step, until the condition holds;
     * fails after 15 s.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("the app did not get there");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The activity that this one started last, after the looper has run until there is one. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher screen and returns the main screen it opens. */
    public static StartActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
        assertNotNull(start);
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /** The text that the activity's TextView shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen's tab fragment that shows now. */
    public static Fragment shownTab(StartActivity start) {
        for (Fragment fragment : start.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.layout_content && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** Taps the main screen's tab and lets the looper run. */
    public static void tapTab(StartActivity start, int tabHost) {
        start.findViewById(tabHost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
