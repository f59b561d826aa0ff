// Stand-in for Flutter's PlatformViewsController: keeps the registered factories and, when the Dart
// side asks, creates a view by its type name and shows it in the engine's activity. Nothing is
// composited.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The controller is the registry itself here, whereas Flutter's controller hands out a separate
 * registry from getRegistry.
 */
public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();
    private final Context context;

    public PlatformViewsController(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public Set<String> getViewTypes() {
        return factories.keySet();
    }

    /** The Dart side creates a view of a registered type. */
    public PlatformView createView(String viewTypeId, int viewId, Object args) {
        PlatformView view = factories.get(viewTypeId).create(context, viewId, args);
        ((Activity) context).addContentView(view.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
