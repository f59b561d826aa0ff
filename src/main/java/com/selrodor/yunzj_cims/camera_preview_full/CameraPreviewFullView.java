/*
 * Shows a preview from the first camera that isn't front-facing in a TextureView and takes JPEG
 * stills with the Camera2 API, talking to Dart over "CameraToolMethodChannel". Control runs from
 * the texture becoming available to opening the camera, then from the device's onOpened to a
 * session that streams a repeating preview into the texture and has an ImageReader as its second
 * output. A photo request stops the preview and sends one still capture to the reader, whose
 * listener on a background thread decodes, rotates, scales and saves the image, then posts the
 * path to Dart as "caughtImage". captureMode, captureSession and the preview builder are shared
 * across these callbacks.
 */
package com.selrodor.yunzj_cims.camera_preview_full;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;

import com.selrodor.cims.R;
import com.selrodor.yunzj_cims.image.ImageSaver;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.platform.PlatformView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CameraPreviewFullView extends LinearLayout implements PlatformView {
    private final Context context;
    private final MethodChannel methodChannel;
    private final CameraManager cameraManager;
    private final View view;

    /**
     * Stays 0.0 when the creation parameters carry no "aspectRatio"; it is only passed on to
     * ImageSaver.
     */
    double aspectRatio = 0.0d;

    private final int viewWidth;     // 容器 界面View的宽度 px
    private final int viewHeight;    // 容器 界面View的高度 px

    /**
     * Used only to decide whether the preview gets the fill matrix in createCameraSession.
     */
    private final int screenWidth;
    private final int screenHeight;



    /**
     * Picked from the camera's JPEG output sizes; it sets both the texture buffer size and the
     * ImageReader size, so stills come out at the preview resolution.
     */
    private Size previewSize;


    /**
     * Stays null when every camera faces front, since getCameraId only assigns on a match.
     */
    private String cameraId;
    private CameraDevice cameraDevice;
    /**
     * Null until the session's onConfigured runs, so method calls that use it before then throw a
     * NullPointerException.
     */
    private CameraCaptureSession captureSession;
    /**
     * The preview request builder, kept so the preview can be restarted after a still capture or
     * by resetCameraSession.
     */
    private CaptureRequest.Builder captureRequestBuilder;

    /**
     * Carries the preview capture callbacks, the ImageReader listener and the shutter sound.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private ImageReader imageReader;
    /**
     * 0 -> 大图模式  1 -> 压缩模式
     */
    private int captureMode = 0;
    /**
     * Long-side and size limits from the creation parameters, handed to ImageSaver for saved
     * photos.
     */
    double maxLongSide;
    int maxSize;

    // A {@link AutoFitTextureView} for camera preview.
    private final AutoFitTextureView textureView;

    public CameraPreviewFullView(Context context, BinaryMessenger dartMessenger, Map<String, Object> params) {
        super(context);

        this.context = context;
        // These casts unbox, so maxLongSide must arrive as a double and the other numbers as ints;
        // a missing key throws NullPointerException and a wrong number type ClassCastException.
        this.maxLongSide = (double) params.get("maxLongSide");
        this.maxSize = (int) params.get("maxSize");
        if (params.get("aspectRatio") != null) {
            this.aspectRatio = (double) params.get("aspectRatio");
        }
        this.viewWidth = (int) params.get("mViewWidth");
        this.viewHeight = (int) params.get("mViewHeight");
        this.screenWidth = (int) params.get("screenWidth");
        this.screenHeight = (int) params.get("screenHeight");
        
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // view and this are the same object.
        view = LayoutInflater.from(context).inflate(R.layout.camera_preview_full_view, this);
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        textureView = findViewById(R.id.full_textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // The camera is opened only once the texture exists, because createCameraSession needs
            // its SurfaceTexture.
            @SuppressLint("LongLogTag")
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
                Log.d("onSurfaceTextureAvailable", "w -> " + w + " h -> " + h);
                getCameraId();
                openCamera();
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        methodChannel = new MethodChannel(dartMessenger, "CameraToolMethodChannel");
        methodChannel.setMethodCallHandler((call, result) -> handleMethodCall(context, call, result));
    }

    /**
     * Delivered on the main thread, since openCamera passes no handler. On disconnect or error the
     * device is closed and the field cleared, which makes a still-pending onConfigured return
     * without storing its session.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            cameraDevice = device;
            createCameraSession();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            device.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice device, int error) {
            device.close();
            cameraDevice = null;
        }
    };

    /**
     * Runs on the main thread. captureMode is set before takePicture because the ImageReader
     * listener reads it later, on the background thread, to choose how the photo is scaled.
     */
    private void handleMethodCall(Context context, MethodCall methodCall, MethodChannel.Result result) {
        String method = methodCall.method;
        if (method.equals("takePhoto")) {
            captureMode = 0;
            try {
                takePicture();
            } catch (CameraAccessException e) {
                e.printStackTrace();
                result.error("CameraAccessException", e.getMessage(), null);
                return;
            }
        } else if (method.equals("resetCameraSession")) {
            // 重新开启预览会话
            try {
                // Needs a configured session; a failure is only logged and the call still answers
                // "suc".
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else if (method.equals("compressAndScaleImageWithPath")) {
            Map paras = (Map) methodCall.arguments;
            String sourcePath = (String) paras.get("path");
            String savePath = ImageSaver.scaleAndSaveFile(sourcePath, (float) this.maxLongSide, this.maxSize, this.aspectRatio, this.context);
            // This handler runs on the main thread, so the post queues the caughtImage call behind
            // result.success below and Dart gets "suc" before the path.
            view.post(() -> sendImagePath(savePath));
        } else if (method.equals("takePhotoWithShortSide")) {
            // 小图压缩模式 shortSide为1000
            captureMode = 1;
            try {
                takePicture();
            } catch (CameraAccessException e) {
                e.printStackTrace();
                result.error("CameraAccessException", e.getMessage(), null);
                return;
            }
        } else if (method.equals("stopSession")) {
            try {
                // The broad catch also absorbs the NullPointerException thrown when no session
                // exists yet.
                captureSession.stopRepeating();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Replied for every method, even unknown ones, unless taking a photo failed. Photo
        // paths arrive later through caughtImage.
        result.success("suc");
    }

    /**
     * With a null handler the StateCallback runs on the calling thread's looper, the main thread
     * here. The background thread starts after the request but before onOpened can run, since that
     * callback waits for this main-thread work to finish; if openCamera throws, no thread is
     * started.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {
        try {
            cameraManager.openCamera(cameraId, stateCallback, null);
            startBackgroundThread();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs cameraDevice, imageReader and captureSession to be set, otherwise it throws a
     * NullPointerException. The still request targets only the reader's surface, so the photo
     * frame does not go to the texture.
     */
    private void takePicture() throws CameraAccessException {

        final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        requestBuilder.addTarget(imageReader.getSurface());

        // Local callback for this single still capture. capture gets no handler, so these
        // callbacks run on the calling main thread, and the shutter sound is posted to the
        // background thread.
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                super.onCaptureStarted(session, request, timestamp, frameNumber);
                backgroundHandler.post(()->{
                    playShutterSound();
                });
            }
            private void playShutterSound() {
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
            }

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                // 重新开启会话
                try {
                    // The outer class name is needed because the local variable captureCallback
                    // hides the field; the preview restarts with the preview builder.
                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), CameraPreviewFullView.this.captureCallback, backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        };
        // Cancels the repeating preview and any queued captures first so the still request is not
        // queued behind preview frames.
        captureSession.stopRepeating();
        captureSession.abortCaptures();

        captureSession.capture(requestBuilder.build(), captureCallback, null);

    };

    /**
     * Takes the first id in the camera manager's order whose LENS_FACING is not front, so a back
     * or external camera; access failures are only logged.
     */
    private void getCameraId() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩放预览以填满容器视图
     */
    private Matrix createPreviewMatrix() {
        // 拿到 预览图像宽高 与 容器视图 宽高 比
        final float previewCOAR = (float) previewSize.getHeight() / previewSize.getWidth();
        final float targetCOAR = (float) viewWidth / viewHeight;
        final float sx, sy;

        // The preview's height/width is compared with the view's width/height. Example: preview
        // 1920x1080 gives 0.5625 and view 1080x1800 gives 0.6, so sx=1 and sy=0.6/0.5625≈1.067;
        // dy=(1800-1920)/2=-60 then centres the stretch, cropping 60 px at top and bottom.
        if (targetCOAR < previewCOAR) {
            sx = previewCOAR / targetCOAR;
            sy = 1.0f;
        } else {
            sx = 1.0f;
            sy = targetCOAR / previewCOAR;
        }


        Matrix matrix = new Matrix();
        float dx = (viewWidth - viewWidth * sx) / 2;
        float dy = (viewHeight - viewHeight * sy) / 2;
        matrix.postScale(sx, sy);
        matrix.postTranslate(dx, dy);


        return matrix;
    }

    private void createCameraSession() {

        try {
            // We configure imageReader to capture Jpeg images.
            // Now we provide 2 outputs to cameraDevice, one is textureView to preview, and one is imageReader to capture still picture.
            // And this method will only be called once after camera opened, as the outputs won't change afterwards. If you want different outputs, call createCameraSession again.
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            CameraCharacteristics cameraCharacteristics =cameraManager.getCameraCharacteristics(cameraId);
            // The view's height and width go into chooseOptimalSize below as w and h, so a
            // portrait view's long side is matched against a size's width.
            StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // 设置预览画面大小
            previewSize = chooseOptimalSize(viewHeight, viewWidth, streamConfigurationMap.getOutputSizes(ImageFormat.JPEG));
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            // 特殊不符合标准屏幕比例的 设备 矫正
            double coar = (double)screenHeight / screenWidth;
            // 1.7777777 is 16:9; the fill matrix is applied only when the screen's height/width
            // plus 0.01 falls below it, so 1800/1080≈1.667 gets it while 1920/1080 does not.
            if (coar + 0.01 < 1.7777777) {
                textureView.setTransform(createPreviewMatrix());
            }
            // 初始化预览图
            Log.d("CameraActivity", "OptimalSize width: " + previewSize.getWidth() + " height: " + previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.addTarget(previewSurface);


            // With maxImages 1 each image must be closed before the next can be acquired, which
            // onImageAvailable does right after copying.
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.JPEG, 1);
            // backgroundHandler already exists here, because openCamera started the thread before
            // onOpened led to this method.
            imageReader.setOnImageAvailableListener(new PhotoAvailableListener(), backgroundHandler);


            // With no handler the session callbacks run on the calling thread, the main thread
            // here; a failed configuration leaves captureSession null.
            cameraDevice.createCaptureSession(
                    Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The device may have been closed and cleared by stateCallback while
                            // the session was being configured.
                            if (cameraDevice == null) {
                                return;
                            }
                            captureSession = session;
                            try {
                                captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, backgroundHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    },
                    null // Handler
            );
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * w 、h 控制预览view最终展示出来的大小
     * 由于相机可能并不支持界面的比例，所以我们会选择最接近的预览尺寸
     *
     * @param w   将会优先匹配的宽度
     * @param h   将会优先匹配的高度
     * @param map 相机support的尺寸
     * @return 匹配的尺寸
     */
    private static Size chooseOptimalSize(int w, int h, Size[] map) {
        // 计算 真实要求的 宽高 比
        double targetRatio = (double) w / h;
        // The first pass keeps sizes whose width/height is within 0.1 of w/h and picks the one
        // whose height is nearest h. Ties keep the earlier size. For example, w=2400 and h=1080
        // give a target of about 2.22.
        double minDiff = Double.MAX_VALUE;
        Size target = null;

        // 尝试找到 符合要求的 即最接近手机屏幕宽高比的 size
        for (Size size : map) {
            double ratio = (double) size.getWidth() / size.getHeight();
            // With that target, a 1920x1080 size (about 1.78) is skipped while a 2400x1080 size
            // passes.
            if (Math.abs(ratio - targetRatio) > 0.1) continue;
            if (Math.abs(size.getHeight() - h) < minDiff) {
                target = size;
                minDiff = Math.abs(size.getHeight() - h);
            }
        }
        // Cannot find the specified ratio, find the closest size
        if (target == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : map) {
                if (Math.abs(size.getHeight() - h) < minDiff) {
                    target = size;
                    minDiff = Math.abs(size.getHeight() - h);
                }
            }
        }
        return target;
    }

    /**
     * Used only for the compress-by-path call; unlike sendResult it leaves the preview running,
     * and it is called from a post on the main thread.
     */
    private void sendImagePath(String savePath) {
        Map map = new HashMap();
        map.put("path", savePath);
        methodChannel.invokeMethod("caughtImage", map);
    }

    /**
     * Passed with every repeating preview request; it adds nothing to the base class behaviour, so
     * preview results are ignored.
     */
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }
    };

    /**
     * Runs on the background thread for each JPEG the reader receives.
     */
    private class PhotoAvailableListener implements ImageReader.OnImageAvailableListener {
        private void sendResult(String savePath) {
            // 发送地址回 flutter 侧
            Map map = new HashMap();
            map.put("path", savePath);
            methodChannel.invokeMethod("caughtImage", map);

            try {
                // Stops the repeating preview after the path is sent; resetCameraSession starts it
                // again.
                captureSession.stopRepeating();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onImageAvailable(ImageReader reader) {

            Image image = reader.acquireNextImage();
            Log.d("onImageAvailable",  " w  " + image.getWidth() + " h " + image.getHeight());
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // A JPEG image has a single plane, and its remaining bytes are the whole compressed
            // file.
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);

            Log.d("onImageAvailable", "data length -> " + bytes.length);
            // Closed right after copying to free the reader's only image slot.
            image.close();


            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix matrix = new Matrix();
            // Camera "0" is rotated by 90 degrees and any other id by 270, about the centre;
            // createBitmap returns the rotated bounds, so a 4000x3000 image becomes 3000x4000.
            matrix.setRotate(cameraId.equals("0") ? 90 : 270, bitmap.getWidth() / 2F, bitmap.getHeight() / 2F);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source bitmap is no longer needed once the rotated copy exists.
            bitmap.recycle();
            String savePath = "";
            // Reads captureMode as set by the latest takePhoto or takePhotoWithShortSide call;
            // mode 1 replaces maxLongSide with a fixed 1000.
            if (captureMode == 0) {

                savePath = ImageSaver.scaleAndSaveBitmap(rotatedBitmap, (float) maxLongSide, maxSize, aspectRatio, context);

            } else { // 压缩模式     shortSide为1000
                savePath = ImageSaver.scaleLandscapeAndSaveBitmap(rotatedBitmap, 1000f, maxSize, aspectRatio, context);
            }
            String finalSavePath = savePath;
            // Channel calls to Dart have to be made on the main thread, hence the post from this
            // background thread.
            view.post(()->{
                sendResult(finalSavePath);
            });

        }
    }

    /**
     * Played on the background thread during each still capture and released in dispose.
     */
    private final MediaActionSound shutterSound = new MediaActionSound();

    /**
     * Starts a background thread and its {@link Handler}.
     */
    public void startBackgroundThread() {
        // Called from openCamera each time the camera is opened; its handler serves the image
        // listener, preview callbacks and shutter sound.
        backgroundThread = new HandlerThread("Camera Background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    public void stopBackgroundThread() {

        if (backgroundThread != null) {
            // quitSafely lets already queued messages run before the looper ends and join waits
            // for that; the fields are cleared only when the wait is not interrupted.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void dispose() {
        // Releases the session, the device and the reader where they exist, then the thread their
        // callbacks run on, and last the shutter sound that thread plays.
        if (captureSession != null) {
            captureSession.close();
        }
        if (cameraDevice != null) {
            cameraDevice.close();
        }
        if (imageReader != null) {
            imageReader.close();
        }
        stopBackgroundThread();
        shutterSound.release();
    }

    /**
     * The inflated root, which is this layout itself.
     */
    @Override
    public View getView() {

        return view;
    }
}
