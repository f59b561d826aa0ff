// Stand-in for the push service (not served here): an Android Service that keeps what it is handed
// to send, in order.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class XMPushService extends Service {
    final List<Pair<String, byte[]>> toSend = new ArrayList<>();

    public void E(String packageName, byte[] payload, boolean encrypt) {
        toSend.add(Pair.create(packageName, payload));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
