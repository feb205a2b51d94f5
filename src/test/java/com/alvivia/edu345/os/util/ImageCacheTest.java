package com.alvivia.edu345.os.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The image cache (L10): memory first, then the cache folder, then the server. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private static final String COVER = "http://app.edu-service.example:345/data/1001/r-v2/cover2.png";

    private final Context context = RuntimeEnvironment.getApplication();

    /** The device's storage is mounted, as the cache needs. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Loads the image as the screens do and waits for the answer. */
    private static Bitmap load(AsyncImageLoader loader, String url) throws InterruptedException {
        Bitmap[] loaded = new Bitmap[1];
        boolean[] done = new boolean[1];
        loader.loadImage(".attachment", url, new AsyncImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(String imageUrl, Bitmap bitmap, String dirName) {
                loaded[0] = bitmap;
                done[0] = true;
            }

            @Override
            public void onError(String imageUrl, String dirName) {
                done[0] = true;
            }
        });
        App.idleUntil(() -> done[0]);
        return loaded[0];
    }

    @Test
    public void l10AServerImageIsDownloadedIntoItsFolderAndKeptInMemory() throws Exception {
        AsyncImageLoader loader = new AsyncImageLoader(context);
        Bitmap cover = load(loader, COVER);
        assertNotNull(cover);
        assertTrue(FileUtils.isExist(".attachment", FileUtils.toFileName(COVER)));
        assertSame(cover, loader.getBitmapFromCache(COVER, ".attachment"));
    }

    @Test
    public void l10MemoryComesBeforeTheFolderAndTheFolderBeforeTheServer() throws Exception {
        AsyncImageLoader loader = new AsyncImageLoader(context);
        String notOnServer = "http://app.edu-service.example:345/data/1001/" + StringHelper.getUUID() + "/kept.png";
        File folder = new File(FileUtils.getFullName(".attachment", FileUtils.toFileName(notOnServer)));
        Bitmap picture = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(folder)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap fromFolder = load(loader, notOnServer);
        assertEquals(7, fromFolder.getWidth());

        assertTrue(folder.delete());
        assertSame(fromFolder, load(loader, notOnServer));
    }

    @Test
    public void l10MemoryKeepsAHundredAndPassesTheEldestToItsSoftCache() {
        AsyncImageLoader loader = new AsyncImageLoader(context);
        String eldest = "eldest-" + StringHelper.getUUID();
        Bitmap picture = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        loader.addImage2Cache(eldest, picture);
        for (int i = 0; i < 100; i++) {
            loader.addImage2Cache(eldest + i, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
        assertFalse(AsyncImageLoader.mHardCache.containsKey(eldest));
        assertSame(picture, loader.getBitmapFromCache(eldest, ".attachment"));
    }
}
