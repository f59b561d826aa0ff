/*
 * Runs the QRCodeScannerView platform view on Robolectric's legacy Camera shadow and checks what
 * it sends over QRCodeMethodChannel. setUp registers a back camera, builds the view and hands its
 * TextureView a surface so the camera opens. One test feeds a synthetic NV21 frame holding a QR
 * code and expects a scan message, a beep and a closed camera; the other switches the session and
 * the torch. GreyYuvImage makes the frame's JPEG conversion real, so the saved image can be
 * decoded.
 */
package com.selrodor.yunzj_cims.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeView;
import com.selrodor.yunzj_cims.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QRCodeViewTest.GreyYuvImage.class)
public class QRCodeViewTest {
    /** Plays what the platform's YuvImage does for an NV21 frame: a JPEG of its grey (Y) plane. */
    @Implements(YuvImage.class)
    public static class GreyYuvImage {
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            // Only the rect's area is copied, so a crop yields a picture of the crop's size.
            int[] pixels = new int[rect.width() * rect.height()];
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // In NV21 the Y plane comes first, one byte per pixel, with a row stride equal
                    // to the width; masking with 0xFF turns the signed byte into 0 to 255.
                    int grey = image.getYuvData()[(rect.top + y) * image.getWidth() + rect.left + x] & 0xFF;
                    // Multiplying by 0x010101 copies the grey into red, green and blue, and the
                    // top byte makes it opaque: grey 0x80 becomes 0xFF808080.
                    pixels[y * rect.width() + x] = 0xFF000000 | grey * 0x010101;
                }
            }
            return Bitmap.createBitmap(pixels, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    private final List<MethodCall> heard = new ArrayList<>();
    private DartExecutor dart;
    private BarcodeView scanner;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        dart = engine.getDartExecutor();
        dart.setDartListener((channel, call) -> heard.add(call));

        scanner = (BarcodeView) engine.getPlatformViewsController().createView("QRCodeScannerView", 0, null).getView();
        settle();
        // The BarcodeView's first child is the TextureView that shows the preview; it gets a
        // surface by hand because nothing renders here.
        TextureView texture = (TextureView) ((ViewGroup) scanner).getChildAt(0);
        texture.setSurfaceTexture(new SurfaceTexture(0));
        // Firing availability with the scanner's own size lets it open the camera, and the second
        // settle lets the preview start.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), scanner.getWidth(), scanner.getHeight());
        settle();
    }

    /** Lets the main, camera and decoder threads finish what they pass each other. */
    private static void settle() {
        // Each pass lets one thread's posts reach the next; six passes cover the
        // main-to-camera-to-decoder-to-main hand-offs these tests trigger.
        for (int i = 0; i < 6; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    // The main looper is skipped here and run last in each pass, and threads that
                    // have already ended are skipped.
                    if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                        shadowOf(looper).idle();
                    }
                } catch (IllegalStateException quitMeanwhile) {
                    // The camera thread quits once the camera is closed: nothing is left to run.
                }
            }
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
    }

    private Camera camera() {
        // The Camera is reached through CameraInstance's getCameraManager, called by reflection.
        Object cameraManager = ReflectionHelpers.callInstanceMethod(scanner.getCameraInstance(), "getCameraManager");
        return ((com.journeyapps.barcodescanner.camera.CameraManager) cameraManager).getCamera();
    }

    /** An NV21 frame of the camera's preview size with a QR code in the middle of its grey plane. */
    private static byte[] frameWithQrCode(Camera.Size size, String text) throws Exception {
        // NV21 is a full-size Y plane followed by interleaved chroma covering a quarter of the
        // pixels each, so it takes w x h x 3/2 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // White luma everywhere plus neutral chroma (0x80) make a plain white frame.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        // The code is a square half the shorter side, centred; a 640x480 preview would give side
        // 240 at left 200, top 120.
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Set modules become black luma; the rest stays white.
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return nv21;
    }

    @Test
    public void aFrameWithAQrCodeIsSentWithItsSavedImageAfterABeep() throws Exception {
        Camera camera = camera();
        // The preview callback delivers the frame as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(camera.getParameters().getPreviewSize(), "CIMS-0042"));
        settle();

        assertEquals(1, heard.size());
        assertEquals("qrCodeScanned", heard.get(0).method);
        Map<?, ?> scan = (Map<?, ?>) heard.get(0).arguments;
        assertEquals("CIMS-0042", scan.get("result"));
        assertNotNull(BitmapFactory.decodeFile((String) scan.get("path")));
        ShadowToneGenerator.Tone beep = ShadowToneGenerator.getPlayedTones().get(0);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, beep.type());
        assertEquals(150, beep.duration().toMillis());
        // After the scan the view has closed the camera.
        assertTrue(scanner.isCameraClosed());
    }

    @Test
    public void sessionAndFlashCallsResumePauseAndSwitchTheTorch() {
        assertEquals("", dart.callFromDart("QRCodeMethodChannel", "stopSession", null));
        settle();
        assertTrue(scanner.isCameraClosed());

        assertEquals("", dart.callFromDart("QRCodeMethodChannel", "startSession", null));
        settle();
        assertFalse(scanner.isCameraClosed());

        // The shadow camera lists off and torch as supported flash modes before the torch is
        // switched.
        shadowOf(camera().getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        assertEquals("", dart.callFromDart("QRCodeMethodChannel", "flashOpen", null));
        settle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals("", dart.callFromDart("QRCodeMethodChannel", "flashClose", null));
        settle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
    }
}
