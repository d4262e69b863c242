package com.zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;

import com.zalratec.book.ui.ReadApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadManagerTest {

    /** The system tells the app that one of its downloads has ended. */
    private static void complete(long id) {
        ReadApplication.getContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadThatIsNotTheManagersLeavesTheShelfAlone() throws Exception {
        // The manager lives as long as the app's process; each test has an app of its own.
        Field instance = BookDownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        BookDownloadManager.getInstance();

        // A download of this app ends while none of the manager's runs.
        complete(99);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, BookManager.getInstance().getBookShelfList().size());
    }
}
