/*
 * Calls the image_processor_channel methods as Dart would, on JPEG files made on the fly. It
 * checks the saved picture's size, whether the source file survives, and what is answered. The
 * engine comes from a fully set-up MainActivity, so the channel is the one the app registers.
 */
package com.selrodor.yunzj_cims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorPluginTest {
    private DartExecutor dart;

    @Before
    public void setUp() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    /**
     * Writes a solid-colour JPEG of the given size to a new temp file in the cache directory; only
     * its dimensions matter to the tests.
     */
    private static File jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void assertSavedSize(Object path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the width and height without loading pixels; path must be the
        // String the channel answered.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile((String) path, options);
        assertEquals(width, options.outWidth);
        assertEquals(height, options.outHeight);
    }

    @Test
    public void toProcessImageSavesWithALongSideOf1600AndDeletesTheSource() throws Exception {
        File source = jpeg(2000, 4000);
        Map<String, Object> args = new HashMap<>();
        args.put("path", source.getAbsolutePath());

        // 2000x4000 has a long side of 4000; scaled to 1600 that is a factor of 0.4, so 800x1600
        // is expected.
        Object saved = dart.callFromDart("image_processor_channel", "toProcessImage", args);

        assertSavedSize(saved, 800, 1600);
        assertFalse(source.exists());
    }

    @Test
    public void toProcessImageAnswersNullAndKeepsTheSourceWhenTheSaveFails() throws Exception {
        File source = jpeg(200, 400);
        // A plain file takes the savedImages name inside the app's flutter directory; the test
        // expects this to make the save fail, answering null and leaving the source in place.
        new File(RuntimeEnvironment.getApplication().getDir("flutter", Context.MODE_PRIVATE), "savedImages").createNewFile();
        Map<String, Object> args = new HashMap<>();
        args.put("path", source.getAbsolutePath());

        assertNull(dart.callFromDart("image_processor_channel", "toProcessImage", args));
        assertTrue(source.exists());
    }

    @Test
    public void compressAndScaleImageWithPathSavesWithALongSideOf1500AndKeepsTheSource() throws Exception {
        File source = jpeg(3000, 2000);
        Map<String, Object> args = new HashMap<>();
        args.put("path", source.getAbsolutePath());
        // An aspectRatio of 0.0 adds no cap on the short side, so 3000x2000 scales by 0.5 to
        // 1500x1000.
        args.put("aspectRatio", 0.0);

        Object saved = dart.callFromDart("image_processor_channel", "compressAndScaleImageWithPath", args);

        assertSavedSize(saved, 1500, 1000);
        assertTrue(source.exists());
    }

    @Test
    public void unknownMethodIsAnsweredEmpty() {
        // A method the handler does not know is answered with an empty string, not null or an
        // error.
        assertEquals("", dart.callFromDart("image_processor_channel", "rotate", null));
    }
}
