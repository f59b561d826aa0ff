package com.selrodor.yunzj_cims;

import android.os.Bundle;

import com.selrodor.yunzj_cims.plugin.AppPlugin;

import io.flutter.embedding.android.i_2;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity extends i_2 {
    @Override
    public void C(io.flutter.embedding.engine.b_2 flutterEngine) {
        // The superclass handles the engine first, then the app's three plugins are added to the
        // same engine.
        super.C(flutterEngine);
        flutterEngine.o().i(new ScannerPreviewPlugin());
        flutterEngine.o().i(new ImageProcessorPlugin());
        flutterEngine.o().i(new AppPlugin());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GeneratedPluginRegistrant.registerWith(new io.flutter.embedding.engine.b_2(getApplicationContext()));
    }
}
