/*
 * Calls ApkInstallerMChannel as Dart would and checks two effects: the install intent the plugin
 * starts for an APK file, and the notifications it posts during and after a download. setUp writes
 * a three-byte update.apk under the app's flutter directory. Only its path matters, since the
 * intent is resolved but never run.
 */
package com.selrodor.yunzj_cims.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrodor.yunzj_cims.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallerPluginTest {
    /**
     * The MIME type the started intent must carry, which the installer's intent filter also
     * matches.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private final Application application = RuntimeEnvironment.getApplication();
    private DartExecutor dart;
    private String apkPath;

    @Before
    public void setUp() throws Exception {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        File apk = new File(application.getDir("flutter", Context.MODE_PRIVATE), "update.apk");
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        apkPath = apk.getAbsolutePath();
    }

    /** One test: FileProvider keeps its roots in a static cache, which would outlive this test's data folder. */
    @Test
    public void apkInstallStartsTheInstallerWithAProviderUriOnlyWhenOneHandlesIt() throws Exception {
        // No activity handles the intent yet, so nothing is started.
        dart.callFromDart("ApkInstallerMChannel", "apkInstall", apkPath);
        assertNull(shadowOf(application).getNextStartedActivity());

        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter needs both the content scheme and the APK type, so it matches only a provider
        // URI typed as an APK, not a file path.
        filter.addDataScheme("content");
        filter.addDataType(APK_TYPE);
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(installer, filter);

        // Once an installer matches, the call answers null and starts the intent checked below.
        assertNull(dart.callFromDart("ApkInstallerMChannel", "apkInstall", apkPath));

        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(APK_TYPE, started.getType());
        // The URI's authority is the app's FileProvider, and the read grant lets the installer
        // open it.
        assertEquals("com.selrodor.cims.provider", started.getData().getAuthority());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void progressNotificationIsUpdatedThenReplacedByTheFinishedOne() {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        dart.callFromDart("ApkInstallerMChannel", "showNotification", null);
        // 0.437 is shown as 43: the fraction is multiplied by 100 and truncated, not rounded to
        // 44.
        dart.callFromDart("ApkInstallerMChannel", "updateNotification", 0.437);
        Notification progress = shadowOf(manager).getNotification(1);
        assertEquals(43, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        // The text carries the same whole-number percent after a fixed label.
        assertEquals("下载进度:43%", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(manager.getNotificationChannel("downloading"));

        dart.callFromDart("ApkInstallerMChannel", "dismissNotification", null);
        // Dismissing cancels progress notification 1 and posts a finished one as notification 2 on
        // its own completed channel.
        assertNull(shadowOf(manager).getNotification(1));
        assertEquals("completed", shadowOf(manager).getNotification(2).getChannelId());
        assertNotNull(manager.getNotificationChannel("completed"));
    }
}
