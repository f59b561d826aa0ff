package com.selrodor.yunzj_cims;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selrodor.yunzj_cims.util.ImageSaver;

import g.a.d.a.j;

import io.flutter.embedding.engine.i.a;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ImageProcessorPlugin implements a, io.flutter.embedding.engine.i.c.a {

    @Override
    public void a(io.flutter.embedding.engine.i.c.c_2 activityBinding) {

    }

    @Override
    public void b() {

    }

    @Override
    public void d(io.flutter.embedding.engine.i.c.c_2 activityBinding) {

    }

    @Override
    public void f() {

    }

    @Override
    public void h(a.b_2 binding) {

        // The channel name must match the Dart side. Every call is answered with a path string,
        // and unknown methods get an empty one.
        new j(binding.b(), "image_processor_channel").e((call, result) -> {
            String savedPath = "";
            if (call.a.equals("toProcessImage")) {
                Map params =  (Map) call.b;
                String path = (String) params.get("path");
                File file = new File(path);
                // Stays empty if reading fails, so decoding gets zero bytes.
                byte[] bytes = new byte[0];
                try {
                    // read the whole file into memory
                    bytes = i.a.a.a.a.b(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Passes 1600 as the long-side limit and 512000 as the size limit. The source file
                // is deleted after saving.
                savedPath = ImageSaver.compressAndSaveWithLongSide(bitmap, 1600f, 512000, 0, binding.a());
                file.delete();
            } else if (call.a.equals("compressAndScaleImageWithPath")) {
                Map paras = (Map) call.b;
                String sourcePath = (String) paras.get("path");
                Double aspectRatio = (Double) paras.get("aspectRatio");
                // Same save routine, but with a 1500 limit and the aspect ratio sent by the
                // caller.
                savedPath = ImageSaver.compressAndScaleImageWithPath(sourcePath, 1500f, 512000, aspectRatio, binding.a());
            }
            result.a(savedPath);
        });

    }

    @Override
    public void m(a.b_2 binding) {

    }
}
