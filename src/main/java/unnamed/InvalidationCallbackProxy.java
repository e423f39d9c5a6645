/*
 * Forwards Room multi-instance invalidation notices across a Binder. onInvalidation writes the
 * interface token and table names into a parcel and transacts it on remote, which must be set
 * before any call.
 */
package unnamed;

import androidx.room.IMultiInstanceInvalidationCallback;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InvalidationCallbackProxy implements IMultiInstanceInvalidationCallback {
    public IBinder remote;

    @Override
    public final void onInvalidation(String[] tables) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(IMultiInstanceInvalidationCallback.DESCRIPTOR);
            data.writeStringArray(tables);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is used; a false return means the
            // remote did not handle the call.
            if (remote.transact(1, data, (Parcel) null, 1)) {
                return;
            }
            throw new RemoteException("Method onInvalidation is unimplemented.");
        } finally {
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
