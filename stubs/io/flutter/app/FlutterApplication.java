// Stand-in for Flutter's FlutterApplication: the embedding is not served here; a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
