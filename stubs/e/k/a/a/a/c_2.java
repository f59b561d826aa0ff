// Stand-in for the push SDK's logger (not served here): writes to Android's log.
package e.k.a.a.a;

import android.util.Log;

public final class c_2 {
    public static void m(String message) {
        Log.w("MiPush", message);
    }
}
