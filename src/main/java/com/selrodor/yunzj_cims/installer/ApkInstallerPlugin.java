/*
 * Serves a Flutter method channel named ApkInstallerMChannel that opens the system package
 * installer for an APK file and drives a download-progress notification. showNotification must
 * come first, because it alone sets notificationManager and builder, which updateNotification and
 * dismissNotification then use. The progress notification has id 1 and first appears on the first
 * update. Dismissal cancels id 1 and posts a completion notice under id 2. Every call, recognised
 * or not, is answered with success(null).
 */
package com.selrodor.yunzj_cims.installer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.selrodor.cims.R;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.List;

public class ApkInstallerPlugin implements  FlutterPlugin{


  private Notification notification;
  private NotificationCompat.Builder builder;
  private NotificationManager notificationManager;

  private void showDownloadCompleteNotification(Context context){
    // This uses the manager created by showDownloadNotification, so calling it before that throws
    // NullPointerException. The notice goes on the high-importance completed channel and clears
    // itself when tapped.
    notificationManager.cancel(1);
    final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"completed")
            .setContentTitle("下载完成")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true);
    notificationManager.notify(2, builder.build());
  }

  private void installApk(File file,Context context){
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Uri apkUri;
    // Above API 23, a FileProvider content URI with a read grant is used, under the authority of
    // the package name plus .provider; getUriForFile throws if no matching provider covers the
    // file.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      apkUri = FileProvider.getUriForFile(context,context.getPackageName()+".provider",file);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      apkUri = Uri.fromFile(file);
    }
    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
    // If no activity can handle the intent, nothing is started and the Dart side still gets
    // success.
    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
    if (resInfoList.size() > 0) {
      context.startActivity(intent);
    }
  }

  private void showDownloadNotification(Context context){
    notificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Channels exist only from Android 8.0 on; the downloading channel has low importance, so its
    // progress updates make no sound.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager.createNotificationChannel(new NotificationChannel("downloading", "正在下载...", NotificationManager.IMPORTANCE_LOW));
      notificationManager.createNotificationChannel(new NotificationChannel("completed", "下载完成", NotificationManager.IMPORTANCE_HIGH));
    }
   builder = new NotificationCompat.Builder(context,"downloading")
            .setContentTitle("正在下载...")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
            .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(false)
            .setContentText("下载进度:0%")
            .setProgress(100,0,false);
    // The built notification is not posted here; it first appears when updateDownloadProgress
    // posts it with id 1.
    notification = builder.build();
  }

  /**
   * fraction runs from 0 to 1, and the percentage is truncated: 0.437 gives 43%, 1.0 gives 100%.
   */
  private void updateDownloadProgress(Context context,double fraction){
    // The cast truncates, so a fraction of 0.999 still shows 99% rather than 100%.
    int progress = (int) (fraction * 100);
    builder.setProgress(100, progress, false)
            .setContentText("下载进度:" + progress + "%");
    notification = builder.build();
    notificationManager.notify(1, notification);
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        new MethodChannel(binding.getBinaryMessenger(), "ApkInstallerMChannel").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
          @Override
          public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            if(call.method.equals("apkInstall")){
              String argument = (String) call.arguments;
              File file = new File(argument);
              installApk(file,binding.getApplicationContext());
            }else if(call.method.equals("showNotification")){
              showDownloadNotification(binding.getApplicationContext());
            }else if(call.method.equals("updateNotification")){
              // The argument must arrive as a Java Double; an integer value sent from Dart fails
              // this cast with ClassCastException.
              double argument = (double) call.arguments;
              updateDownloadProgress(binding.getApplicationContext(),argument);
            }else if(call.method.equals("dismissNotification")){
              showDownloadCompleteNotification(binding.getApplicationContext());
            }

            result.success(null);
          }
        });
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

  }
}
