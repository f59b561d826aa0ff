package com.selrodor.yunzj_cims;

import android.app.Activity;

import com.selrodor.yunzj_cims.camera_preview_full.CameraPreviewFullViewFactory;
import com.selrodor.yunzj_cims.qrcode.QRCodeViewFactory;

import g.a.d.a.q;

import io.flutter.embedding.engine.i.a;

public class ScannerPreviewPlugin implements a, io.flutter.embedding.engine.i.c.a {

    @Override
    public void a(io.flutter.embedding.engine.i.c.c_2 activityBinding) {
        // Keeps the attached activity and its binding in the shared holder so other code can reach
        // the current activity.
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity(activityBinding.d());
        holder.setBinding(activityBinding);
    }

    @Override
    public void b() {
        // Clears both fields so no detached activity stays referenced.
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity((Activity)null);
        holder.setBinding((io.flutter.embedding.engine.i.c.c_2)null);
    }

    @Override
    public void d(io.flutter.embedding.engine.i.c.c_2 activityBinding) {
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity(activityBinding.d());
        holder.setBinding(activityBinding);
    }

    @Override
    public void f() {
        ActivityHolder holder = ActivityHolder.INSTANCE;
        holder.setActivity((Activity)null);
        holder.setBinding((io.flutter.embedding.engine.i.c.c_2)null);
    }

    @Override
    public void h(a.b_2 binding) {

        // These view type names must match the ones Dart uses to create the views.
        binding.e().a("QRCodeScannerView", new QRCodeViewFactory(q.a, binding.b()));
        binding.e().a("CameraPreviewFullView", new CameraPreviewFullViewFactory(q.a, binding.b()));
    }

    @Override
    public void m(a.b_2 binding) {

    }
}
