/*
 * Each call takes a parcel from C(), writes the Bundle through i34.c and the callback as a strong
 * binder, then sends it with D under its own transaction code: 6, 2 or 3.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ExpressIntegrityServiceProxy extends m04 implements g74 {
	public ExpressIntegrityServiceProxy(IBinder remote) {
		super(remote, "com.google.android.play.core.integrity.protocol.IExpressIntegrityService");
	}
	
	@Override
	public final void a(Bundle bundle, cd4 callback) throws RemoteException {
		Parcel parcel = C();
		i34.c(parcel, bundle);
		// The cast requires the callback to implement IBinder, else a ClassCastException is thrown
		// before anything is sent.
		parcel.writeStrongBinder((IBinder)callback);
		D(6, parcel);
	}
	
	@Override
	public final void g(Bundle bundle, u74 callback) throws RemoteException {
		Parcel parcel = C();
		i34.c(parcel, bundle);
		parcel.writeStrongBinder((IBinder)callback);
		D(2, parcel);
	}
	
	@Override
	public final void k(Bundle bundle, u74 callback) throws RemoteException {
		Parcel parcel = C();
		i34.c(parcel, bundle);
		parcel.writeStrongBinder((IBinder)callback);
		D(3, parcel);
	}
}
