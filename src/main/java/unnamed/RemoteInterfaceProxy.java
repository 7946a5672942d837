/*
 * Base for Binder client proxies. A subclass takes a parcel already stamped with the interface
 * descriptor, writes its arguments, then sends it one-way to the remote binder, after which the
 * parcel is recycled. asBinder exposes that same remote binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceProxy implements IInterface {
    public final String descriptor;
    public final IBinder remote;

    public RemoteInterfaceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token lets the receiving side check that the call is meant for this
        // interface before it reads arguments.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    public final void transactAndRecycle(int transactionCode, Parcel parcel) throws RemoteException {
        try {
            // FLAG_ONEWAY: no reply parcel is used. The parcel is recycled on
            // both paths and must not be reused.
            this.remote.transact(transactionCode, parcel, null, IBinder.FLAG_ONEWAY);
            parcel.recycle();
        } catch (Throwable th) {
            parcel.recycle();
            throw th;
        }
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }
}
