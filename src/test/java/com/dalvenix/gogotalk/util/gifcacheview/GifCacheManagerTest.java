/*
 * Checks that a GIF chosen through the gallery is decoded into a movie on both post screens, and
 * that GifCacheManager keeps its disk folder within a byte limit and still serves entries after
 * being reopened. gif() writes real GIF files into the app cache directory. pick() drives the
 * screen's gallery click, answers the GET_CONTENT request with a file URI and returns the view of
 * the new row. restart() clears the manager's static instance so the next getGifCacheManager call
 * opens a new manager on the same folder, as a new process would.
 */
package com.dalvenix.gogotalk.util.gifcacheview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.ui.CreateTopicActivity;
import com.dalvenix.gogotalk.ui.CreateZzalbeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import host.ShadowMovie;

/** GIFs picked for a topic or a photo post, and the disk cache of downloaded GIFs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class GifCacheManagerTest {

    // A w x h one-colour GIF file.
    private static File gif(String p_strName, int p_nWidth, int p_nHeight) throws Exception {
        // Each pixel's value shifts with x and y, for example (1,1) is 0x3366cc + 7 + 131, so
        // files of different widths differ in content and in length.
        BufferedImage image = new BufferedImage(p_nWidth, p_nHeight, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < p_nHeight; y++)
            for (int x = 0; x < p_nWidth; x++)
                image.setRGB(x, y, 0x3366cc + x * 7 + y * 131);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), p_strName);
        // ImageIO's GIF writer produces a real GIF file; a file of the same name is overwritten.
        ImageIO.write(image, "gif", file);
        return file;
    }

    // The gallery answers the screen's pick with the file; returns the GIF view of the new row.
    private static GifImageView pick(Activity p_activity, File p_file) {
        // The click must start the picker; if nothing was started, getNextStartedActivity returns
        // null and the next assertion fails.
        p_activity.findViewById(R.id.ly_gallery).performClick();
        ShadowActivity shadow = shadowOf(p_activity);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The result reaches the activity's onActivityResult with the file URI as its data, as a
        // gallery app would send it.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(p_file)));
        LinearLayout rows = p_activity.findViewById(R.id.ll_images);
        // The new row is the last child of ll_images, so the view is looked up in that child only.
        return rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.giv_image);
    }

    @Test
    public void pickedGifIsShownOnBothScreens() throws Exception {
        File file = gif("picked.gif", 40, 30);
        // The same file is picked on both screens, so any difference in the result comes from the
        // screen.
        for (Class<? extends Activity> screen : new Class[] {CreateTopicActivity.class, CreateZzalbeActivity.class}) {
            GifImageView view = pick(Robolectric.buildActivity(screen).setup().get(), file);
            assertEquals(View.VISIBLE, view.getVisibility());
            assertNotNull(screen.getSimpleName(), view.movie);
            assertEquals(40, view.movie.width());
            assertEquals(30, view.movie.height());
        }
    }

    @Test
    public void downloadedGifsStayWithinTheSizeAndOutliveARestart() throws Exception {
        File[] files = {gif("a.gif", 20, 20), gif("b.gif", 21, 20), gif("c.gif", 22, 20)};
        // The limit is a + b + c/2. All three files together exceed it, but the two newest fit
        // once the oldest goes, because c/2 is at most a for files this close in size. With
        // 100-byte files the limit is 250: three files take 300 bytes and two take 200.
        long max = files[0].length() + files[1].length() + files[2].length() / 2;
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh manager is opened even here, because a static instance left by an earlier test
        // could carry another folder or limit.
        GifCacheManager cache = restart(screen, max);
        for (File file : files) {
            GifImageView view = new GifImageView(screen);
            assertTrue(cache.showGifWithUrl(view, file.toURI().toString()));
            // The download runs off the main thread, so each round moves the main looper on by 50
            // ms and sleeps 20 ms of real time. That allows at most 100 rounds before the movie
            // must be set.
            for (int i = 0; i < 100 && view.movie == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertNotNull(view.movie);
        }
        File dir = new File(screen.getCacheDir(), "TestGifCache");
        long stored = 0;
        // Names starting with "journal" are the cache's bookkeeping files, so only entry bytes are
        // counted against the limit.
        for (File f : dir.listFiles())
            if (!f.getName().startsWith("journal"))
                stored += f.length();
        assertTrue(stored <= max);

        // After a restart the two newest come from the disk, with their sources gone; the oldest
        // was evicted and would be downloaded again.
        cache.closeCache();
        cache = restart(screen, max);
        // The sources are deleted, so any movie shown from now on can only come from the cache
        // folder.
        for (File file : files)
            assertTrue(file.delete());
        GifImageView view = new GifImageView(screen);
        // No polling is done here: a disk hit must set the movie during the call itself.
        assertTrue(cache.showGifWithUrl(view, files[2].toURI().toString()));
        assertEquals(22, view.movie.width());
        assertTrue(cache.showGifWithUrl(view, files[1].toURI().toString()));
        assertEquals(21, view.movie.width());
        GifImageView missed = new GifImageView(screen);
        // The return value is ignored; only the absence of a movie, with the source gone, shows
        // the oldest entry was not on disk.
        cache.showGifWithUrl(missed, files[0].toURI().toString());
        assertNull(missed.movie);
        // An entry is stored as the URL string's hashCode followed by ".0", so this file's absence
        // confirms the eviction.
        assertFalse(new File(dir, files[0].toURI().toString().hashCode() + ".0").exists());
    }

    // A new process: the manager is opened again on the same folder.
    private static GifCacheManager restart(Activity p_context, long p_lngMax) throws Exception {
        // Setting the private static field to null makes getGifCacheManager build a new instance
        // instead of returning the old one.
        Field instance = GifCacheManager.class.getDeclaredField("m_gifCacheManager");
        instance.setAccessible(true);
        instance.set(null, null);
        return GifCacheManager.getGifCacheManager(p_context, "TestGifCache", (int) p_lngMax);
    }
}
