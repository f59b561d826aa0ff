/*
 * Drives the CameraPreviewFullView platform view through CameraToolMethodChannel on a Robolectric
 * camera2 stack. Three shadows play the device, the capture session and the JPEG the camera
 * writes. setUp registers one back camera with two JPEG sizes, builds the view and hands it a
 * surface. Each test calls the channel through call() and reads the files whose paths the view
 * sends to Dart. Static fields on the shadows carry state from the view to the assertions.
 */
package com.selrodor.yunzj_cims.camera_preview_full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.selrodor.cims.R;
import com.selrodor.yunzj_cims.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraPreviewFullViewTest.Device.class,
        CameraPreviewFullViewTest.Session.class, CameraPreviewFullViewTest.JpegImage.class})
public class CameraPreviewFullViewTest {
    /** JPEG stream format as the camera HAL names it. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    /** Plays the camera device: takes a session handler of null as the platform does. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class Device extends ShadowCameraDeviceImpl {
        /**
         * Counts close() calls; setUp resets it so each test sees only its own.
         */
        static int closed;

        @Implementation
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws android.hardware.camera2.CameraAccessException {
            // A null handler becomes one on the main looper, so the session callbacks run when the
            // main looper is idled.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        }

        @Implementation
        protected void close() {
            closed++;
            super.close();
        }
    }

    /** Plays the session: a capture reports its start, fills its targets and completes. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        /**
         * True between setRepeatingRequest and stopRepeating; the tests read it to tell whether
         * the preview is running.
         */
        static boolean repeating;
        @RealObject
        private CameraCaptureSessionImpl session;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) {
            repeating = true;
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            repeating = false;
        }

        /**
         * A no-op: captures here finish synchronously inside capture(), so nothing is in flight to
         * abort.
         */
        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // The order follows a real capture: started, then the targets are filled, then
            // completed, all within this call.
            callback.onCaptureStarted(session, request, 0, 1);
            for (Surface target : request.getTargets()) {
                // Locking and posting an empty canvas queues one frame into each target surface,
                // which for the ImageReader's surface yields an image whose planes JpegImage
                // supplies.
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            callback.onCaptureCompleted(session, request, null);
            return 1;
        }
    }

    /** Plays the JPEG that the camera writes: a real one of the reader's size. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // Each call encodes a fresh green JPEG at the reader's width and height, so the view
            // decodes a real picture of the chosen output size.
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GREEN);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            ByteBuffer buffer = ByteBuffer.wrap(jpeg.toByteArray());
            // A single plane holds the whole JPEG; the strides are 0 because compressed data has
            // no rows or pixel steps.
            return new Image.Plane[] {new Image.Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }
    }

    // Paths of every image the view sends to Dart, in order, collected by the listener set in
    // setUp.
    private final List<String> caughtImages = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();
    private FlutterEngine engine;
    private DartExecutor dart;
    private PlatformView view;

    @Before
    public void setUp() {
        Device.closed = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One back camera whose JPEG stream offers 1440x1080 (4:3) and 1920x1080 (16:9); with the
        // portrait 1080x1920 view, the tests expect the 16:9 size.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(1440, 1080))
                .addOutputSize(HAL_PIXEL_FORMAT_BLOB, new Size(1920, 1080))
                .build());
        shadowOf((CameraManager) activity.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        engine = activity.getFlutterEngine();
        dart = engine.getDartExecutor();
        // The listener casts every outgoing call's arguments to a Map and keeps its path entry, so
        // any call without such a map fails the test.
        dart.setDartListener((channel, call) -> caughtImages.add((String) ((Map<?, ?>) call.arguments).get("path")));
        params.put("maxLongSide", 960.0);
        params.put("maxSize", 512000);
        params.put("mViewWidth", 1080);
        params.put("mViewHeight", 1920);
        params.put("screenWidth", 1080);
        params.put("screenHeight", 1920);
        view = engine.getPlatformViewsController().createView("CameraPreviewFullView", 0, params);

        TextureView textureView = view.getView().findViewById(R.id.full_textureView);
        SurfaceTexture texture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(texture);
        // Nothing renders under Robolectric, so the test fires the texture's availability itself;
        // idling the main looper afterwards lets the camera open and the preview start.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the channel and waits for the camera's background thread and the UI thread. */
    private String call(String method, Object arguments) {
        Object answer = dart.callFromDart("CameraToolMethodChannel", method, arguments);
        // Only the looper of the thread named Camera Background is idled, so a thread under any
        // other name would leave its capture work unrun here.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("Camera Background")) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (String) answer;
    }

    private static String size(String path) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        return saved.getWidth() + "x" + saved.getHeight();
    }

    @Test
    public void takePhotoSendsTheRotatedPhotoAtMaxLongSideFromTheSixteenByNinePreview() {
        // The repeating request from setUp shows that the preview runs before the shot.
        assertTrue(Session.repeating);

        assertEquals("suc", call("takePhoto", null));

        assertEquals(1, caughtImages.size());
        // The 1920x1080 capture is turned upright to 1080x1920, then scaled so its long side is
        // the 960 of maxLongSide: a factor of 0.5, giving 540x960.
        assertEquals("540x960", size(caughtImages.get(0)));
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertFalse(Session.repeating);
    }

    @Test
    public void resetCameraSessionLetsTakePhotoWithShortSideWork() {
        call("takePhoto", null);

        // After a photo the preview stays stopped until resetCameraSession starts the repeating
        // request again.
        call("resetCameraSession", null);
        assertTrue(Session.repeating);
        call("takePhotoWithShortSide", null);

        assertEquals(2, caughtImages.size());
        // With a short side of 1000, the long side is 1920 x 1000 / 1080 = 1777.8, rounded to
        // 1778.
        assertEquals("1000x1778", size(caughtImages.get(1)));
        call("resetCameraSession", null);
        call("stopSession", null);
        assertFalse(Session.repeating);
    }

    @Test
    public void compressAndScaleImageWithPathSendsTheScaledFile() throws Exception {
        File source = new File(view.getView().getContext().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap picked = Bitmap.createBitmap(1920, 1440, Bitmap.Config.ARGB_8888);
            picked.eraseColor(Color.BLUE);
            picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("path", source.getAbsolutePath());

        assertEquals("suc", call("compressAndScaleImageWithPath", arguments));

        // 1920x1440 has a long side of 1920; scaled by 0.5 to maxLongSide 960, that gives 960x720.
        assertEquals("960x720", size(caughtImages.get(0)));
    }

    @Test
    public void disposeClosesTheCameraAndNeedsNoCameraOpened() {
        view.dispose();
        // Disposing the view from setUp closes its opened camera exactly once.
        assertEquals(1, Device.closed);

        // A second view, id 1, gets no surface and so never opens a camera; disposing it must not
        // throw.
        engine.getPlatformViewsController().createView("CameraPreviewFullView", 1, params).dispose();
    }
}
