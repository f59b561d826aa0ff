/*
 * Serves the "image_processor_channel" method channel, rescaling and saving images through
 * ImageSaver with the application context taken from the engine binding. "toProcessImage" reads
 * and decodes a file, saves a scaled copy and deletes the source once a path comes back, while
 * "compressAndScaleImageWithPath" hands a path and aspect ratio straight to ImageSaver and keeps
 * the source. No state is kept between calls, and the activity callbacks do nothing.
 */
package com.selrodor.yunzj_cims;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selrodor.yunzj_cims.image.ImageSaver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ImageProcessorPlugin implements FlutterPlugin, ActivityAware {

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityBinding) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityBinding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {

        // The channel name must match the Dart side. Every call is answered with the saved path
        // (null when saving failed), and unknown methods get an empty one.
        new MethodChannel(binding.getBinaryMessenger(), "image_processor_channel").setMethodCallHandler((call, result) -> {
            String savedPath = "";
            if (call.method.equals("toProcessImage")) {
                // The arguments must be a map holding a "path" string; a missing path makes new
                // File(null) throw a NullPointerException.
                Map params =  (Map) call.arguments;
                String path = (String) params.get("path");
                File file = new File(path);
                // Starts empty so that a failed read still reaches the decode step with zero
                // bytes, where decodeByteArray gives null.
                byte[] bytes = new byte[0];
                try {
                    // read the whole file into memory
                    bytes = FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // 1600 and 512000 sit where the camera view passes its maxLongSide and maxSize,
                // with 0 as the aspect ratio.
                savedPath = ImageSaver.scaleAndSaveBitmap(bitmap, 1600f, 512000, 0, binding.getApplicationContext());
                // The source is deleted only after a path came back, so a failed save leaves it in
                // place.
                if (savedPath != null) file.delete();
            } else if (call.method.equals("compressAndScaleImageWithPath")) {
                Map paras = (Map) call.arguments;
                String sourcePath = (String) paras.get("path");
                Double aspectRatio = (Double) paras.get("aspectRatio");
                // 1500 takes the maxLongSide position here, and the source file is not deleted.
                savedPath = ImageSaver.scaleAndSaveFile(sourcePath, 1500f, 512000, aspectRatio, binding.getApplicationContext());
            }
            result.success(savedPath);
        });

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
