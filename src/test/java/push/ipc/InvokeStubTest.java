/*
 * Checks the Binder glue for IAIDLInvoke. InvokeStub.asInterface must return null for null, the
 * attached local object when the binder holds one under the descriptor, and an InvokeProxy
 * otherwise. A proxy's invoke must send one one-way transaction with code 2 carrying the interface
 * token, a presence flag, the request when present, and the callback's binder. ServiceBinder plays
 * the remote end and records what it reads, so the tests can assert on it.
 */
package push.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InvokeStubTest {
    /**
     * Must match the token the proxy writes; enforceInterface throws when the token read differs.
     */
    private static final String DESCRIPTOR = "cn.asus.push.IAIDLInvoke";

    /** Plays the push service: reads back what one transaction carries. */
    private static class ServiceBinder extends Binder {
        int code;
        int flags;
        int present;
        InvokeRequest request;
        IBinder callback;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            this.code = code;
            this.flags = flags;
            data.enforceInterface(DESCRIPTOR);
            // Reads in the order the proxy writes: token, then 1 followed by the request or 0
            // alone, then the callback binder. Reading out of that order would misread every later
            // field.
            present = data.readInt();
            request = present == 1 ? InvokeRequest.CREATOR.createFromParcel(data) : null;
            callback = data.readStrongBinder();
            return true;
        }
    }

    @Test
    public void asInterfaceGivesNullTheLocalObjectOrAProxy() {
        assertNull(InvokeStub.asInterface(null));

        Binder localBinder = new Binder();
        IAIDLInvoke local = new IAIDLInvoke() {
            @Override
            public void invoke(InvokeRequest request, InvokeCallback callback) {
            }

            @Override
            public IBinder asBinder() {
                return localBinder;
            }
        };
        // Attaching the interface under the descriptor makes queryLocalInterface find local, so
        // asInterface skips the proxy.
        localBinder.attachInterface(local, DESCRIPTOR);
        assertSame(local, InvokeStub.asInterface(localBinder));

        assertTrue(InvokeStub.asInterface(new Binder()) instanceof InvokeProxy);
    }

    @Test
    public void invokeSendsTokenFlagRequestAndCallbackOneWay() throws Exception {
        ServiceBinder service = new ServiceBinder();
        Binder callbackBinder = new Binder();
        InvokeCallback callback = () -> callbackBinder;
        Bundle data = new Bundle();
        data.putString("method", "register");

        InvokeStub.asInterface(service).invoke(new InvokeRequest(data), callback);

        assertEquals(2, service.code);
        assertEquals(IBinder.FLAG_ONEWAY, service.flags);
        assertEquals(1, service.present);
        assertEquals("register", service.request.getData().getString("method"));
        assertSame(callbackBinder, service.callback);

        // A null request must still be sent, as flag 0 with no request body, while the callback
        // follows as before.
        InvokeStub.asInterface(service).invoke(null, callback);
        assertEquals(0, service.present);
        assertNull(service.request);
    }
}
