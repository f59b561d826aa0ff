/*
 * Converts a binder into an IAIDLInvoke. A null binder stays null, and a local object of that type
 * registered under the interface token is returned directly. Any other binder is wrapped in an
 * InvokeProxy.
 */
package push.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class InvokeStub extends Binder implements IAIDLInvoke {
    public static IAIDLInvoke asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("cn.asus.push.IAIDLInvoke");
        return (localInterface == null || !(localInterface instanceof IAIDLInvoke)) ? new InvokeProxy(iBinder) : (IAIDLInvoke) localInterface;
    }

    public static IAIDLInvoke getDefaultImpl() {
        return InvokeProxy.sDefaultImpl;
    }
}
