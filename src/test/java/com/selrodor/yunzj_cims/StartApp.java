/*
 * Prints, in order, the application class, the activity and whether ActivityHolder holds it, then
 * each attached plugin class, registered channel and platform view type. It asserts nothing, so it
 * passes whatever is printed as long as nothing throws.
 */
package com.selrodor.yunzj_cims;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as Android: CimsApplication, then MainActivity
 * with its engine. Prints what that set going. Not part of the tests: run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setup() carries the activity through create, start and resume before anything is
        // printed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName()
                + (ActivityHolder.INSTANCE.getActivity() == activity ? ", held by ActivityHolder" : ""));
        for (Class<?> plugin : engine.getPlugins().getPluginClasses()) {
            System.out.println("Plugin attached: " + plugin.getName());
        }
        for (String channel : engine.getDartExecutor().getChannels()) {
            System.out.println("Channel: " + channel);
        }
        for (String viewType : engine.getPlatformViewsController().getViewTypes()) {
            System.out.println("View type: " + viewType);
        }
    }
}
