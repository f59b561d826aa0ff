/*
 * Builds a CameraPreviewFullView for each platform-view request, passing the creation arguments as
 * a Map and the shared messenger. Since each view sets its handler on the same channel name, a
 * newer view's handler replaces an older one's.
 */
package com.selrodor.yunzj_cims.camera_preview_full;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public class CameraPreviewFullViewFactory extends PlatformViewFactory
{
    private BinaryMessenger messenger;

    public CameraPreviewFullViewFactory(MessageCodec<Object> createArgsCodec, BinaryMessenger messenger)
    {
        super(createArgsCodec);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args)
    {
        return new CameraPreviewFullView(context, messenger, (Map) args);
    }
}
