/*
 * Reads an identifier string and a limited flag from a service in another process over Binder.
 * Stub.asInterface turns an IBinder into an OaidInterface: an object of that type in the same
 * process is used directly, and otherwise a Proxy wraps the binder. Each Proxy call writes the
 * interface token into a fresh Parcel and sends a numbered transaction. It then rethrows any
 * exception the service wrote back before reading the typed answer.
 */
package com.meta.android.mpg.mix.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidInterface extends IInterface {
    String getOaid() throws RemoteException;

    boolean isLimited() throws RemoteException;

    public static abstract class Stub extends Binder implements OaidInterface {

        public static OaidInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder. queryLocalInterface only finds an object when the
         * service lives in this process, so a cross-process binder gets a new Proxy.
         */
        public static OaidInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.bun.lib.MsaIdInterface");
            if (iIn == null || !(iIn instanceof OaidInterface)) {
                return new Proxy(obj);
            }
            return (OaidInterface) iIn;
        }

        private static class Proxy implements OaidInterface {
            private IBinder remote;


            /**
             * Fallback used when transact reports that the service did not handle the code. When
             * it is null there is no fallback, and the reply is read as usual.
             */
            public static OaidInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isLimited() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    // Transaction code 1 and the token must match what the service side expects,
                    // because Binder dispatches on the code.
                    if (!remote.transact(1, data, reply, 0) && OaidInterface.Stub.getDefaultImpl() != null) {
                        result = OaidInterface.Stub.getDefaultImpl().isLimited();
                        return result;
                    }
                    reply.readException();
                    // The answer arrives as an int, and any nonzero value reads as true.
                    result = reply.readInt() != 0;
                    return result;
                } finally {
                    // Both Parcels go back to the pool on every path, including a thrown
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
                    if (!remote.transact(3, data, reply, 0) && OaidInterface.Stub.getDefaultImpl() != null) {
                        result = OaidInterface.Stub.getDefaultImpl().getOaid();
                        return result;
                    }
                    reply.readException();
                    result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
