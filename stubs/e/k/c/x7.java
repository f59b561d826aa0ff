// Stand-in for the push SDK's notification message (not served here): the app it is for.
package e.k.c;

import java.io.Serializable;

public class x7 implements Serializable {
    private final String packageName;
    private final String appId;

    public x7(String packageName, String appId) {
        this.packageName = packageName;
        this.appId = appId;
    }

    /** The package name of the app the message is for. */
    public String x() {
        return packageName;
    }

    /** The push app id of that app. */
    public String s() {
        return appId;
    }
}
