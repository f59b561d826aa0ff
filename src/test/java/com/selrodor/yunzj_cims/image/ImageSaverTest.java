/*
 * Calls ImageSaver's static save methods on generated bitmaps and decodes the files they return to
 * check size and length. Solid pictures compress to tiny files, so they test the scaling rules.
 * Seeded random noise compresses poorly and forces the quality and shrink loops to act.
 */
package com.selrodor.yunzj_cims.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The scaling and compression rules of ImageSaver. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap plain(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        return bitmap;
    }

    /** Random pixels: a JPEG of them stays large until the quality is low. */
    private static Bitmap noise(int width, int height) {
        // A fixed seed makes the noise, and so every file length, the same on each run.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is forced to opaque; only the 24 colour bits are random.
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static String size(String path) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        return saved.getWidth() + "x" + saved.getHeight();
    }

    @Test
    public void longSideAgainstShortSide() {
        // scaleAndSaveBitmap caps the long side: 300x400 scales by 0.5 to 150x200, and a 300x300
        // square goes to 200x200.
        assertEquals("150x200", size(ImageSaver.scaleAndSaveBitmap(plain(300, 400), 200, 512000, 0, context)));
        assertEquals("200x150", size(ImageSaver.scaleAndSaveBitmap(plain(400, 300), 200, 512000, 0, context)));
        assertEquals("200x200", size(ImageSaver.scaleAndSaveBitmap(plain(300, 300), 200, 512000, 0, context)));

        // scaleLandscapeAndSaveBitmap caps the short side instead: 150 on 300x400 is also a factor
        // of 0.5, giving 150x200.
        assertEquals("150x200", size(ImageSaver.scaleLandscapeAndSaveBitmap(plain(300, 400), 150, 512000, 0, context)));
        assertEquals("200x150", size(ImageSaver.scaleLandscapeAndSaveBitmap(plain(400, 300), 150, 512000, 0, context)));
        assertEquals("150x150", size(ImageSaver.scaleLandscapeAndSaveBitmap(plain(300, 300), 150, 512000, 0, context)));
    }

    @Test
    public void aRatioAtOrBelowThePictureCapsTheShortSideAtMaxSideTimesRatio() {
        // With ratio 0.5 the short side is capped at 200 x 0.5 = 100, so the picture becomes
        // 100x200, not 150x200; a ratio of 0 sets no such cap.
        assertEquals("100x200", size(ImageSaver.scaleAndSaveBitmap(plain(300, 400), 200, 512000, 0.5, context)));
        assertEquals("200x100", size(ImageSaver.scaleAndSaveBitmap(plain(400, 300), 200, 512000, 0.5, context)));
        // A 300x400 file is saved unchanged under maxSide 400, which shows that scaleAndSaveFile
        // follows the same rule.
        String file = ImageSaver.scaleAndSaveBitmap(plain(300, 400), 400, 512000, 0, context);
        assertEquals("100x200", size(ImageSaver.scaleAndSaveFile(file, 200, 512000, 0.5, context)));
    }

    @Test
    public void qualityLoopShrinksAPictureAlreadyAtMaxSideUnderMaxBytes() {
        String path = ImageSaver.scaleAndSaveBitmap(noise(400, 400), 400, 40000, 0, context);
        assertEquals("400x400", size(path));
        // The size stays 400x400, and only the JPEG quality drops until the file fits in 40000
        // bytes.
        assertTrue(new File(path).length() <= 40000);
    }

    @Test
    public void compressAndSaveBitmapKeepsASmallPictureAndShrinksALargeOneToNoLessThanOneTwentieth() {
        Bitmap small = plain(300, 200);
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 100, full);
        String kept = ImageSaver.compressAndSaveBitmap(small, 512000, context);
        assertEquals("300x200", size(kept));
        // A picture already under the limit is kept at quality 100, with exactly the length of a
        // direct quality-100 encoding.
        assertEquals(full.size(), new File(kept).length());

        String shrunk = ImageSaver.compressAndSaveBitmap(noise(400, 400), 40000, context);
        assertTrue(BitmapFactory.decodeFile(shrunk).getWidth() < 400);
        assertTrue(new File(shrunk).length() <= 40000);

        // A one-byte limit cannot be met, so shrinking stops at one twentieth: 400 / 20 = 20.
        assertEquals("20x20", size(ImageSaver.compressAndSaveBitmap(plain(400, 400), 1, context)));
    }
}
