/*
 * Client side of a Binder interface that asks another process for an ID string. asInterface
 * returns the local object when the binder belongs to this process and implements OpenIdService.
 * Otherwise it wraps the binder in Proxy, which packs three strings into a Parcel, sends
 * transaction code 1 and reads one string back.
 */
package com.meta.android.mpg.mix.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdService extends IInterface {
    public static abstract class Stub extends Binder implements OpenIdService {

        public static OpenIdService asInterface(IBinder iBinder) {
            // A null binder yields null rather than a Proxy around nothing.
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            return (iInterface == null || !(iInterface instanceof OpenIdService)) ? new Proxy(iBinder) : (OpenIdService) iInterface;
        }

        public static class Proxy implements OpenIdService {

            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * The interface token is written first so the receiving side can check the descriptor,
             * then the three arguments in order. The other side must read them in that same order.
             * readException rethrows any error the remote side reported, before the result is
             * read.
             */
            public String queryOpenId(String first, String second, String third) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(first);
                    data.writeString(second);
                    data.writeString(third);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels come from Parcel.obtain's pool, so they are recycled in finally
                    // even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
