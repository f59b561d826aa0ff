/*
 * Checks under Robolectric how l1 routes an x7 message, depending on which context the static k1.c
 * holds when run() is called. With the push service there, exactly one payload for the message's
 * package must reach the service. That payload must decode to a j with the package, app id,
 * message and the Notification action. With the plain application there, nothing is queued and a
 * warning is logged.
 */
package com.xiaomi.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import e.k.c.x6;
import e.k.c.x7;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class L1Test {
    @Test
    public void handsTheSerializedContainerToThePushService() throws Exception {
        XMPushService service = Robolectric.setupService(XMPushService.class);
        // k1.c is static and outlives a test, so each test sets it before run() and never relies
        // on what an earlier one left.
        k1.c = service;

        new l1(new x7("com.selrodor.cims", "1001")).run();

        assertEquals(1, service.toSend.size());
        assertEquals("com.selrodor.cims", service.toSend.get(0).first);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(service.toSend.get(0).second))) {
            j container = (j) in.readObject();
            assertEquals("com.selrodor.cims", container.packageName);
            assertEquals("1001", container.appId);
            assertEquals("1001", container.message.s());
            assertEquals(x6.Notification, container.action);
        }
    }

    @Test
    public void logsAWarningWhenNotInThePushService() {
        // The service is still set up so that its empty toSend shows nothing reached it.
        XMPushService service = Robolectric.setupService(XMPushService.class);
        k1.c = RuntimeEnvironment.getApplication();

        new l1(new x7("com.selrodor.cims", "1001")).run();

        assertTrue(service.toSend.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.WARN
                && log.msg.equals("UNDatas UploadNotificationDatas failed because not xmsf")));
    }
}
