/*
 * Binder interface that asks a remote service for a device id, given one string argument.
 * Stub.asInterface turns an IBinder into an IDeviceIdManager. It uses the local object when the
 * binder lives in the same process, and otherwise a Proxy that marshals the call into Parcels
 * under transaction code 2. When the transaction returns false, the call goes to a static default
 * implementation if one has been set.
 */
package com.meta.android.mpg.mix.DsD;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceIdManager extends IInterface {

    String getDeviceId(String str) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceIdManager {

        public static IDeviceIdManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // This descriptor, also written as the interface token below, must match the one the
            // service side uses for the binder to be treated as this interface.
            IInterface localInterface = iBinder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
            if (localInterface == null || !(localInterface instanceof IDeviceIdManager)) {
                return new Proxy(iBinder);
            }
            return (IDeviceIdManager) localInterface;
        }

        public static IDeviceIdManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IDeviceIdManager {
            /**
             * Fallback implementation, consulted only when transact returns false.
             */
            public static IDeviceIdManager sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getDeviceId(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(str);
                    // transact returns false when the remote side does not handle the code. The
                    // default implementation then answers if present; otherwise the reply is read
                    // as usual.
                    if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDeviceId(str);
                    }
                    // Rethrows any exception the service wrote into the reply before the result
                    // string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both Parcels come from a pool and are returned on every path, including the
                    // fallback return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
