/*
 * Declares a Binder interface with two calls, one reading a device identifier and one asking
 * whether reading it is supported, plus the client side that marshals those calls.
 * Stub.asInterface turns a service IBinder into a DeviceIdInterface: it returns the in-process
 * object when the binder carries one under the same descriptor, and a Proxy otherwise. Each Proxy
 * call writes the descriptor token, transacts a fixed code, and reads any remote exception before
 * the result. If the transaction is not handled and a default implementation is set, the call goes
 * to that implementation instead.
 */
package com.meta.android.mpg.mix.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdInterface extends IInterface {
    String getDeviceId() throws RemoteException;

    boolean isSupported() throws RemoteException;

    abstract class Stub extends Binder implements DeviceIdInterface {
        public static DeviceIdInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder, so callers must check the result before using it.
         */
        public static DeviceIdInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // The same descriptor string is written as the interface token of every proxy call
                // below.
                IInterface localInterface = binder.queryLocalInterface("com.zui.deviceidservice.IDeviceidInterface");
                return localInterface != null && localInterface instanceof DeviceIdInterface ? (DeviceIdInterface)localInterface : new Proxy(binder);
            }
        }

        private static class Proxy implements DeviceIdInterface {
            private IBinder mRemote;
            public static DeviceIdInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // transact returns false when the remote side did not handle code 1; the reply
                    // is skipped for the fallback only then, and only when a default
                    // implementation exists.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows an exception that the remote side wrote into the
                        // reply, so it must run before the string is read.
                        reply.readException();
                        result = reply.readString();
                        return result;
                    }

                    result = Stub.getDefaultImpl().getDeviceId();
                } finally {
                    // Both parcels come from a pool and are returned on every path, including the
                    // early return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    boolean supported = false;
                    // This uses the same fallback rule as getDeviceId, with transaction code 3.
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        result = Stub.getDefaultImpl().isSupported();
                        return result;
                    }

                    reply.readException();
                    // The boolean travels as an int, and any non-zero value means true.
                    if (reply.readInt() != 0) {
                        supported = true;
                    }

                    result = supported;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
