/*
 * Runnable for one x7 message: run builds a byte payload from it with h8.d and j.d under
 * x6.Notification, then gives that payload to XMPushService.E if k1.c is one, and otherwise logs a
 * failure text.
 */
package com.xiaomi.push.service;

import e.k.c.h8;
import e.k.c.x6;
import e.k.c.x7;

final class l1 implements Runnable {
    final x7 a;

    l1(x7 message) {
        this.a = message;
    }

    @Override
    public void run() {
        Object context = k1.c;
        x7 message = this.a;
        byte[] payload = h8.d(j.d(message.x(), message.s(), this.a, x6.Notification));
        if (context instanceof XMPushService) {
            ((XMPushService) context).E(this.a.x(), payload, true);
        } else {
            e.k.a.a.a.c_2.m("UNDatas UploadNotificationDatas failed because not xmsf");
        }
    }
}
