/*
 * Tests ImageGetter, which loads a picture file in the background onto an ImageView and caches
 * bitmaps by absolute path, and LockableRecyclerView's switch for turning off scrolling. Native
 * graphics mode makes PNG encoding and decoding produce real bitmaps, so sizes and the no_pic
 * fallback can be checked.
 */
package com.renritor.asia.global;

import static com.renritor.asia.TestData.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renritor.asia.Fragments.LockableRecyclerView;
import com.renritor.asia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageGetterShowsAndCachesAPictureOrNoPic() throws Exception {
        // Writes a 4 by 3 PNG that the loader must decode back to width 4.
        File picture = folder.newFile("p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView shown = new ImageView(context);
        new ImageGetter(shown).execute(picture);
        // Loading finishes off the main thread, so the test waits until the drawable appears.
        await(() -> shown.getDrawable() != null);
        assertEquals(4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertTrue(ImageGetter.BitMapCaches.containsKey(picture.getAbsolutePath()));

        ImageView missing = new ImageView(context);
        // A file that does not exist shows the no_pic mipmap instead.
        new ImageGetter(missing).execute(new File(folder.getRoot(), "none.png"));
        await(() -> missing.getDrawable() != null);
        assertEquals(R.mipmap.no_pic, shadowOf(missing.getDrawable()).getCreatedFromResId());

        // Loading MAX_CACHED_BITMAPS further distinct files fills the cache to its limit and
        // pushes out the first picture.
        for (int i = 0; i < ImageGetter.MAX_CACHED_BITMAPS; i++) {
            File other = new File(folder.getRoot(), i + ".png");
            Files.copy(picture.toPath(), other.toPath());
            ImageView view = new ImageView(context);
            new ImageGetter(view).execute(other);
            await(() -> view.getDrawable() != null);
        }
        assertEquals(ImageGetter.MAX_CACHED_BITMAPS, ImageGetter.BitMapCaches.size());
        assertFalse(ImageGetter.BitMapCaches.containsKey(picture.getAbsolutePath()));
    }

    @Test
    public void lockedListTakesNoScrollGesture() {
        LockableRecyclerView list = new LockableRecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // An unlocked list accepts a down event.
        assertTrue(list.onTouchEvent(down));

        // While scrolling is turned off, both onTouchEvent and onInterceptTouchEvent return false,
        // so the gesture passes to other views; turning it back on restores handling.
        list.setScrollingEnabled(false);
        assertFalse(list.onTouchEvent(down));
        assertFalse(list.onInterceptTouchEvent(down));

        list.setScrollingEnabled(true);
        assertTrue(list.onTouchEvent(down));
    }
}
