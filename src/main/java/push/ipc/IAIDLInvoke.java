/*
 * One binder call to the push service: the request's data goes out, and the answer returns through
 * the callback.
 */
package push.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The push service's call interface: one request and a callback for its answer.
 */
public interface IAIDLInvoke extends IInterface {
    void invoke(InvokeRequest invokeRequest, InvokeCallback invokeCallback) throws RemoteException;
}
