// Stand-in for the push SDK's holder of the context it runs in (not served here).
package com.xiaomi.push.service;

import android.content.Context;

final class k1 {
    static Context c;
}
