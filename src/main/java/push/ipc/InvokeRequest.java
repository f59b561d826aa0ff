/*
 * Carries one request's Bundle across a binder. writeToParcel writes only the bundle, and CREATOR
 * reads it back into a new request, so the bundle is the whole parcel on both sides.
 */
package push.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The data of one call to the push service.
 */
public class InvokeRequest implements Parcelable {
    private final Bundle data;

    public InvokeRequest(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(data);
    }

    public static final Creator<InvokeRequest> CREATOR = new Creator<InvokeRequest>() {
        @Override
        public InvokeRequest createFromParcel(Parcel source) {
            // Reading with this class's loader lets parcelable values inside the bundle resolve
            // classes from this app.
            return new InvokeRequest(source.readBundle(InvokeRequest.class.getClassLoader()));
        }

        @Override
        public InvokeRequest[] newArray(int size) {
            return new InvokeRequest[size];
        }
    };
}
