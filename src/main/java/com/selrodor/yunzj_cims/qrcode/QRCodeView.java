/*
 * Hosts a camera barcode scanner as a Flutter platform view and links it to Dart over the
 * "QRCodeMethodChannel" method channel. The constructor builds and resumes the scanner, then arms
 * a single decode. On a hit, the camera is paused and a short beep plays. The frame is then saved
 * through ImageSaver, and the text and saved path go back as "qrCodeScanned". Channel calls pause
 * or resume the scanner or switch the torch. After dispose the view field is null, so channel
 * calls are only answered and getView returns null.
 */
package com.selrodor.yunzj_cims.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import com.selrodor.yunzj_cims.ActivityHolder;
import com.selrodor.yunzj_cims.image.ImageSaver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.Intents;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.platform.PlatformView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QRCodeView implements PlatformView {

    private BarcodeView barcodeView;
    private DefaultDecoderFactory decoderFactory;
    private final MethodChannel channel;

    double scanInterval = 500;
    /**
     * Size limit handed to ImageSaver along with each scanned bitmap.
     */
    int maxImageSize = 5120;

    public QRCodeView(Context context, BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "QRCodeMethodChannel");
        channel.setMethodCallHandler(this::onMethodCall);
        // The scanner must exist before decodeSingle is armed on it; the callback keeps the
        // factory's context for saving the image.
        ensureBarcodeView();
        barcodeView.decodeSingle(barcodeResult -> onBarcodeScanned(context, barcodeResult));
    }

    private BarcodeView ensureBarcodeView() {
      if (barcodeView == null) {

          // The view is built on the held activity rather than on the constructor's context;
          // requireNonNull throws if no activity is held.
          Context context = ActivityHolder.INSTANCE.getActivity();
          Objects.requireNonNull(context);

          barcodeView = new BarcodeView(context);
          barcodeView.getCameraSettings().setRequestedCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);

          // Only QR codes and Code 128 barcodes are decoded.
          final List<BarcodeFormat> decodeFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128);


          decoderFactory = new DefaultDecoderFactory(decodeFormats, null, null, Intents.Scan.NORMAL_SCAN);
          barcodeView.setDecoderFactory(decoderFactory);
      }

      // Resumes on every call, so the first call also starts the camera.
      barcodeView.resume();
      return barcodeView;
    }

    private void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // After dispose there is no scanner left to drive, so the call is only answered.
        if (barcodeView == null) {
            result.success("");
            return;
        }
        switch (call.method) {
            case "startSession":
                barcodeView.resume();
                break;
            case "stopSession" :
                barcodeView.pause();
                break;
            case "flashOpen":
                barcodeView.setTorch(true);
                break;
            case "flashClose":
                barcodeView.setTorch(false);
                break;
        }
        result.success("");
    }

    private void sendScanEvent(BarcodeResult barcodeResult, String newPath) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("result", barcodeResult.getText());
        payload.put("path", newPath);

        channel.invokeMethod("qrCodeScanned", payload);

    }

    private void onBarcodeScanned(Context context, BarcodeResult barcodeResult) {
        // Pausing first stops the camera while the beep plays and the image is saved.
        barcodeView.pause();


        // The beep is at full volume and lasts 150 ms.
        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        tg.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        // The generator is released once its 150 ms tone has had time to end; releasing it earlier
        // would cut the beep off.
        getView().postDelayed(tg::release, 150);

        String newPath = ImageSaver.compressAndSaveBitmap(barcodeResult.getBitmap(), maxImageSize, context);

        // Deliver the result through the view's message queue
        getView().post(() -> {
            // Runs on the UI thread through the posted runnable, which is where Flutter channel
            // calls are expected.
            sendScanEvent(barcodeResult, newPath);
        });


    }

    @Override
    public void dispose() {
        barcodeView.pause();
        barcodeView = null;
    }

    @Override
    public View getView() {
        return barcodeView;
    }
}
