package com.ralvavan.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;
import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.utils.cache.DiskLruImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoadingTest {

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void loadsAndCachesImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] png = png(40, 30);
        File file = CoreTestSupport.write(new File(app.getFilesDir(), "img/cover.png"), png);
        final List<Bitmap> bitmaps = new CopyOnWriteArrayList<Bitmap>();
        final List<String> events = new CopyOnWriteArrayList<String>();

        // reader: BitmapWrapper decodes the file, sampled down to its maximum size
        BitmapWrapper wrapper = new BitmapWrapper(app, file.getPath(), new BitmapWrapper.BitmapWrapperListener() {
            public void onValidBitmap(BitmapWrapper sender, Bitmap bitmap) { bitmaps.add(bitmap); }
            public void onInvalidBitmap(BitmapWrapper sender, Throwable e) { events.add("invalid " + e); }
        });
        wrapper.setMaxSize(20);
        wrapper.load();
        CoreTestSupport.await(() -> !bitmaps.isEmpty() || !events.isEmpty(), 10000);
        assertEquals("[]", events.toString());
        assertEquals(20, bitmaps.get(0).getWidth());
        assertTrue(wrapper.loaded());
        wrapper.unload();
        assertTrue(!wrapper.loaded());

        // reader: the shared bitmap cache delivers the decoded key to its subscribers
        BitmapCache.Key key = BitmapCache.getKey(file);
        BitmapCache.subscribe(key, new BitmapCache.Listener() {
            public void onBitmapLoaded(BitmapCache.Key k, Bitmap value) { bitmaps.add(value); }
            public void onBitmapEvicted(BitmapCache.Key k, boolean wasLoaded, Bitmap old, Bitmap scaled) { events.add("evicted"); }
            public void onBitmapDecodingError(BitmapCache.Key k, Throwable error) { events.add("error"); }
        });
        BitmapCache.asyncDecode(key, new BitmapCache.Options());
        CoreTestSupport.await(() -> bitmaps.size() == 2, 10000);
        assertEquals(40, bitmaps.get(1).getWidth());
        BitmapCache.gc();
        CoreTestSupport.await(() -> events.contains("evicted"), 10000);

        // disk cache
        DiskLruImageCache disk = new DiskLruImageCache(app, "covers", new File(app.getCacheDir(), "disk").getPath(), 1 << 20,
                Bitmap.CompressFormat.PNG, 100);
        disk.put("http://host/cover 1.png", bitmaps.get(1));
        assertTrue(disk.containsKey("http://host/cover 1.png"));
        assertNotNull(disk.getBitmap("http://host/cover 1.png"));
        disk.closeCache();
    }
}
