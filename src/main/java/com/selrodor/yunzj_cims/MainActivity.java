/*
 * Host activity that adds the scanner, image-processing and APK-installer plugins to its Flutter
 * engine, on top of the setup FlutterActivity does.
 */
package com.selrodor.yunzj_cims;

import android.os.Bundle;

import com.selrodor.yunzj_cims.installer.ApkInstallerPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public final class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new ScannerPreviewPlugin());
        flutterEngine.getPlugins().add(new ImageProcessorPlugin());
        flutterEngine.getPlugins().add(new ApkInstallerPlugin());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the generated plugins on a second engine built here from the application
        // context, not on the engine passed to configureFlutterEngine; this engine is not stored.
        GeneratedPluginRegistrant.registerWith(new FlutterEngine(getApplicationContext()));
    }
}
