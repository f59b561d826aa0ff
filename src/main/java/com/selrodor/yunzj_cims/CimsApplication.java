/*
 * Application subclass that runs the Flutter application setup, then logs "create" at error level
 * on start.
 */
package com.selrodor.yunzj_cims;

import android.util.Log;

import io.flutter.app.FlutterApplication;

// 自定义的 Application 类
public final class CimsApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();

       Log.e("TAG","create");
    }
}
