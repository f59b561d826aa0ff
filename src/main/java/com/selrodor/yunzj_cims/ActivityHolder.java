package com.selrodor.yunzj_cims;

import android.annotation.SuppressLint;
import android.app.Activity;

/**
 * State is kept in static fields, so every holder reference sees the same activity and binding.
 */
@SuppressLint("StaticFieldLeak")
public final class ActivityHolder {

    public final Activity getActivity() {
        return activity;
    }

    public final void setActivity(Activity newActivity) {
        activity = newActivity;
    }

    public final void setBinding(io.flutter.embedding.engine.i.c.c_2 newBinding) {
        binding = newBinding;
    }

    private ActivityHolder() {
    }

    /**
     * Null until an activity is attached, and null again after detach.
     */
    private static Activity activity;

    private static io.flutter.embedding.engine.i.c.c_2 binding;

    public static final ActivityHolder INSTANCE = new ActivityHolder();
}
