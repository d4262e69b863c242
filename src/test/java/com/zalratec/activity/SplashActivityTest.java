/*
 * Checks the launcher screen: its fading logo, the import of the bundled books on first start, and
 * that it hands over to the main screen exactly once.
 */
package com.zalratec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.BookManager;
import com.zalratec.BookShelfItem;
import com.zalratec.book.ui.ReadApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartImportsTheBundledBooksThenOpensTheMainScreen() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        ImageView logo = (ImageView) splash.findViewById(R.id.loding_im);
        // The fade is set up during create, before start and resume.
        assertTrue(logo.getAnimation() instanceof AlphaAnimation);
        controller.start().resume().visible();

        Intent next = AppRunner.nextStarted(splash);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());

        // The bookid and bookname arrays pair up by index; each book is written as "<id>.ibs" in
        // the public downloads folder with text starting with its name, and the shelf lists the
        // books in the same order.
        String[] ids = splash.getResources().getStringArray(R.array.bookid);
        String[] names = splash.getResources().getStringArray(R.array.bookname);
        File folder = Environment.getExternalStoragePublicDirectory("/REReader/Downloads/Cloud/");
        List<BookShelfItem> shelf = BookManager.getInstance().getBookShelfList();
        assertEquals(3, shelf.size());
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < ids.length; i++) {
            File book = new File(folder, ids[i] + ".ibs");
            String text = new String(Files.readAllBytes(book.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.startsWith(names[i]));
            assertEquals(ids[i], shelf.get(i).getId());
            assertEquals(names[i], shelf.get(i).getTitle());
            paths.add(book.getPath());
        }

        // Each imported book also has an M_COMIC row with type 2 that holds its path.
        Cursor rows = ReadApplication.mBookDB.getReadableDatabase()
                .query("M_COMIC", new String[]{"path"}, "type=2", null, null, null, "path");
        List<String> recorded = new ArrayList<String>();
        while (rows.moveToNext()) {
            recorded.add(rows.getString(0));
        }
        rows.close();
        // The query sorts by path, so the expected paths are sorted the same way before comparing.
        paths.sort(null);
        assertEquals(paths, recorded);
    }

    @Test
    public void aLateMessageAfterTheStartOpensNoSecondMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // nextStarted takes the first intent off the record, so any later start would show up as a
        // new entry.
        AppRunner.nextStarted(splash);

        // A further message with what 1, sent after the first start, must start nothing.
        splash.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
