/*
 * Registers the platform-view factories for "QRCodeScannerView" and "CameraPreviewFullView", the
 * type names Dart must use, each given the standard message codec for creation parameters and the
 * engine's messenger for its channels. It also mirrors the activity lifecycle into ActivityHolder:
 * activity and binding are set on attach and reattach and set to null on both kinds of detach, so
 * readers of the holder see null between a configuration-change detach and the reattach.
 */
package com.selrodor.yunzj_cims;

import com.selrodor.yunzj_cims.camera_preview_full.CameraPreviewFullViewFactory;
import com.selrodor.yunzj_cims.qrcode.QRCodeViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.StandardMessageCodec;

public class ScannerPreviewPlugin implements FlutterPlugin, ActivityAware {

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityBinding) {
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity(activityBinding.getActivity());
        holder.setBinding(activityBinding);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity(null);
        holder.setBinding(null);
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityBinding) {
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity(activityBinding.getActivity());
        holder.setBinding(activityBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity(null);
        holder.setBinding(null);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

        // StandardMessageCodec decodes the creation parameters Dart sends, which
        // CameraPreviewFullViewFactory then casts to a Map.
        binding.getPlatformViewRegistry().registerViewFactory("QRCodeScannerView", new QRCodeViewFactory(StandardMessageCodec.INSTANCE, binding.getBinaryMessenger()));
        binding.getPlatformViewRegistry().registerViewFactory("CameraPreviewFullView", new CameraPreviewFullViewFactory(StandardMessageCodec.INSTANCE, binding.getBinaryMessenger()));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
