// Stand-in for Flutter's ActivityPluginBinding.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Offers only the activity, whereas Flutter's binding also takes result, permission and lifecycle
 * listeners.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
