/*
 * Keeps the current Activity and its ActivityPluginBinding in static fields behind one shared
 * instance, so code without a plugin binding can reach the activity; ScannerPreviewPlugin sets
 * both on attach and reattach and clears them on detach.
 */
package com.selrodor.yunzj_cims;

import android.annotation.SuppressLint;
import android.app.Activity;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

@SuppressLint("StaticFieldLeak")
public final class ActivityHolder {

    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity newActivity) {
        activity = newActivity;
    }

    public final void setBinding(ActivityPluginBinding newBinding) {
        binding = newBinding;
    }

    private ActivityHolder() {
    }

    private static Activity activity;

    private static ActivityPluginBinding binding;

    public static final ActivityHolder INSTANCE = new ActivityHolder();
}
