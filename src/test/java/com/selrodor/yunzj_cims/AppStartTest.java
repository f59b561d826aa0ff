/*
 * Starts MainActivity under Robolectric and checks what launch wires up: the application class,
 * the three plugins, the activity held in ActivityHolder, the method channels and the platform
 * view types. A second test drives ScannerPreviewPlugin's config-change hooks and the activity's
 * destruction to show that ActivityHolder.INSTANCE follows them.
 */
package com.selrodor.yunzj_cims;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selrodor.yunzj_cims.installer.ApkInstallerPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchAttachesThePluginsTheirChannelsAndViewTypes() {
        // setup() runs create, start and resume, so every plugin is attached before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = activity.getFlutterEngine();

        assertTrue(activity.getApplication() instanceof CimsApplication);
        assertTrue(engine.getPlugins().has(ScannerPreviewPlugin.class));
        assertTrue(engine.getPlugins().has(ImageProcessorPlugin.class));
        assertTrue(engine.getPlugins().has(ApkInstallerPlugin.class));
        assertSame(activity, ActivityHolder.INSTANCE.getActivity());
        assertTrue(engine.getDartExecutor().getChannels()
                .containsAll(Arrays.asList("image_processor_channel", "ApkInstallerMChannel")));
        assertTrue(engine.getPlatformViewsController().getViewTypes()
                .containsAll(Arrays.asList("QRCodeScannerView", "CameraPreviewFullView")));
    }

    @Test
    public void activityHolderFollowsAttachReattachAndDetach() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A fresh plugin, never attached to the engine, still clears and sets the holder, because
        // ActivityHolder.INSTANCE is one slot shared by all instances.
        ScannerPreviewPlugin plugin = new ScannerPreviewPlugin();

        plugin.onDetachedFromActivityForConfigChanges();
        assertNull(ActivityHolder.INSTANCE.getActivity());
        plugin.onReattachedToActivityForConfigChanges(() -> activity);
        assertSame(activity, ActivityHolder.INSTANCE.getActivity());

        // Destroying through the controller clears the holder without any detach call from the
        // test.
        controller.destroy();
        assertNull(ActivityHolder.INSTANCE.getActivity());
    }
}
