// Stand-in for Flutter's PlatformViewsController: keeps the registered factories and creates a view
// by its type name when the Dart side asks, on the engine's context. Nothing is composited.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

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
        return factories.get(viewTypeId).create(context, viewId, args);
    }
}
