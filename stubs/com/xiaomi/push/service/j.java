// Stand-in for the push SDK's message container (not served here): what is sent to the push
// service for one app, built by d.
package com.xiaomi.push.service;

import e.k.c.x6;
import e.k.c.x7;

import java.io.Serializable;

final class j implements Serializable {
    final String packageName;
    final String appId;
    final x7 message;
    final x6 action;

    private j(String packageName, String appId, x7 message, x6 action) {
        this.packageName = packageName;
        this.appId = appId;
        this.message = message;
        this.action = action;
    }

    static j d(String packageName, String appId, x7 message, x6 action) {
        return new j(packageName, appId, message, action);
    }
}
