/*
 * Builds a new QRCodeView for each platform view Flutter requests, passing the stored messenger so
 * every view registers the same channel name; viewId and creation args are not used.
 */
package com.selrodor.yunzj_cims.qrcode;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class QRCodeViewFactory extends PlatformViewFactory {
    private BinaryMessenger messenger;

    public QRCodeViewFactory(MessageCodec<Object> createArgsCodec, BinaryMessenger messenger) {
        super(createArgsCodec);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        return new QRCodeView(context, messenger);
    }
}
