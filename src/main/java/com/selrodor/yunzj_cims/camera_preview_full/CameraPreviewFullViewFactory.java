package com.selrodor.yunzj_cims.camera_preview_full;

import android.content.Context;

import g.a.d.a.b_2;
import g.a.d.a.h_2;

import io.flutter.plugin.platform.i_2;

import java.util.Map;

public class CameraPreviewFullViewFactory extends i_2
{
    private b_2 messenger;

    public CameraPreviewFullViewFactory(h_2<Object> createArgsCodec, b_2 messenger)
    {
        super(createArgsCodec);
        this.messenger = messenger;
    }

    @Override
    public io.flutter.plugin.platform.h_2 d(Context context, int i, Object o)
    {
        // Dart's creation args must decode to a Map with the keys CameraPreviewFullView reads.
        // Each call builds a new view.
        return new CameraPreviewFullView(context, messenger, (Map) o);
    }
}
