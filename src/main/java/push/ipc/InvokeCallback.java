package push.ipc;

import android.os.IInterface;

/**
 * Implemented by the caller; its binder goes with the request so the service can answer.
 */
public interface InvokeCallback extends IInterface {
}
