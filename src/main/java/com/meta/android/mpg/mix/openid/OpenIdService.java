package com.meta.android.mpg.mix.openid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder client for a remote service addressed by the "com.heytap.openid.IOpenID" descriptor; only
 * the client side is implemented here.
 */
public interface OpenIdService extends IInterface {
    public static abstract class Stub extends Binder implements OpenIdService {

        public static OpenIdService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Returns the local object when the binder lives in this process, otherwise wraps it
            // in a Proxy that marshals calls.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof OpenIdService)) ? new Proxy(iBinder) : (OpenIdService) queryLocalInterface;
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

            public String queryOpenId(String str, String str2, String str3) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The interface token must match the descriptor used by asInterface, or the
                    // remote side rejects the transaction.
                    obtain.writeInterfaceToken("com.heytap.openid.IOpenID");
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    obtain.writeString(str3);
                    // Transaction code 1 and the three string arguments must stay in this order to
                    // match the remote side's parcel layout.
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows any exception the remote side wrote before the result is read.
                    obtain2.readException();
                    return obtain2.readString();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
