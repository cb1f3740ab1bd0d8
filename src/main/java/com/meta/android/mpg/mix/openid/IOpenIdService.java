/*
 * Defines a binder interface with one call that sends three strings to a service and gets one
 * string back. Stub.asInterface turns an IBinder into that interface. It returns an in-process
 * implementation when the binder has one registered under the descriptor, and otherwise wraps the
 * binder in Proxy. Proxy writes the descriptor token and the three arguments into a Parcel and
 * issues transaction code 1. The reply parcel carries any remote exception first and then the
 * result string.
 */
package com.meta.android.mpg.mix.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOpenIdService extends IInterface {

    public abstract class Stub extends Binder implements IOpenIdService {

        /**
         * Cast an IBinder object into an com.heytap.openid.IOpenID interface, generating a
         * proxy if needed.
         */
        public static IOpenIdService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns non-null only when the binder lives in this process and
            // was attached under this exact descriptor, the same string Proxy writes as its
            // interface token.
            IInterface iInterface = binder
                    .queryLocalInterface("com.heytap.openid.IOpenID");
            if ((iInterface != null) && (iInterface instanceof IOpenIdService)) {
                return (IOpenIdService) iInterface;
            }
            // Any other binder is treated as remote, so every call goes through Proxy's transact.
            return new Proxy(binder);
        }

        public static IOpenIdService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements IOpenIdService {

            /**
             * Static, so it is shared by all proxies; it is consulted only when transact returns
             * false.
             */
            public static  IOpenIdService defaultImpl;

            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getOpenId(String first, String second, String third) throws RemoteException {
                String openid;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(first);
                    data.writeString(second);
                    data.writeString(third);
                    // When transact returns false, meaning code 1 was not handled, the call is
                    // delegated to the default implementation if one is set. Otherwise the reply
                    // is read, and readException rethrows any exception the service wrote before
                    // the string.
                    if (remote.transact(1, data, reply, 0)
                            || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        openid = reply.readString();
                    } else {
                        openid = Stub.getDefaultImpl().getOpenId(first, second, third);
                    }
                } finally {
                    // Both parcels come from the pool via obtain and are returned in finally, even
                    // when the call throws.
                    reply.recycle();
                    data.recycle();
                }
                return openid;
            }

        }

    }

    /**
     * Throws RemoteException when the binder call itself fails.
     */
    String getOpenId(String first, String second, String third) throws RemoteException;


}
