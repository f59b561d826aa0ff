/*
 * Client-side binder proxy that marshals one-way invoke calls into a parcel and sends them to a
 * remote binder. When the transaction is not handled, it forwards the call to a process-wide
 * default implementation.
 */
package push.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class InvokeProxy implements IAIDLInvoke {
    private IBinder remote;

    public static IAIDLInvoke sDefaultImpl;

    InvokeProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void invoke(InvokeRequest invokeRequest, InvokeCallback invokeCallback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.asus.push.IAIDLInvoke");
            if (invokeRequest != null) {
                // A leading 1 or 0 tells the receiver whether a request follows, so a null request
                // can still be sent.
                data.writeInt(1);
                invokeRequest.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeStrongBinder(invokeCallback != null ? invokeCallback.asBinder() : null);
            // One-way transaction; fall back to the default implementation if it fails
            if (!remote.transact(2, data, null, IBinder.FLAG_ONEWAY) && InvokeStub.getDefaultImpl() != null) {
                InvokeStub.getDefaultImpl().invoke(invokeRequest, invokeCallback);
            }
        } finally {
            // Recycled in finally so the pooled parcel is returned even when a write or the
            // transaction throws.
            data.recycle();
        }
    }
}
