/*
 * Opens the chapter reader for a comic and checks that it lists one page URL for each page of the
 * chapter and loads the server's images into the page views. The native graphics mode gives
 * decoded bitmaps real pixels, so two loaded pages can be told apart by colour.
 */
package com.zalratec.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrivo.comic.R;
import com.zalratec.AppRunner;
import com.zalratec.BookManager;
import com.zalratec.ComicItem;
import com.zalratec.Constants;
import com.zalratec.TestServer;
import com.zalratec.book.ui.ReadApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicActivityTest {

    /** The colour in the middle of the page, once the server's image has replaced the placeholder. */
    private static int loadedColor(ImageView page, Drawable placeholder) throws Exception {
        // Bitmaps are compared by identity, so the wait ends only when the view holds a bitmap
        // other than the placeholder's.
        AppRunner.runUntil(() -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap() != ((BitmapDrawable) placeholder).getBitmap());
        Bitmap image = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // Only the centre pixel is read, which is enough to tell two different images apart.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    @Test
    public void aChaptersPagesLoadFromTheServer() throws Exception {
        TestServer.start();
        ComicItem comic = BookManager.getInstance().getBookItemById(10002);
        // Chapter 3 with 5 pages gives the URLs mh/10002/3/1.jpg through mh/10002/3/5.jpg under
        // the server address.
        comic.setCurIndex(3);
        comic.setCount(5);
        Intent intent = new Intent(ReadApplication.getContext(), ComicActivity.class).putExtra("item", comic);
        // setup carries the activity through create, start and resume, so its list is filled
        // before the checks run.
        ComicActivity pages = Robolectric.buildActivity(ComicActivity.class, intent).setup().get();

        ListView list = (ListView) pages.findViewById(R.id.list_test);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(Constants.SERVER_URL + "mh/10002/3/1.jpg", list.getAdapter().getItem(0));
        assertEquals(Constants.SERVER_URL + "mh/10002/3/5.jpg", list.getAdapter().getItem(4));

        Drawable placeholder = pages.getResources().getDrawable(R.drawable.comic_default);
        // Each row is built anew with a null convert view, so the two image views are separate and
        // each starts its own load.
        ImageView first = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.comic_view);
        ImageView second = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.comic_view);
        // Different colours show that each page got its own image, not a shared one and not the
        // placeholder.
        assertNotEquals(loadedColor(first, placeholder), loadedColor(second, placeholder));
    }
}
