/*
 * Binder client for a remote device-identifier service addressed by the descriptor
 * com.uodis.opendevice.aidl.OpenDeviceIdentifierService. Stub.asInterface returns the local
 * implementation when the binder lives in this process, and otherwise wraps it in Proxy, which
 * turns each call into a transaction. Each Proxy method writes the interface token and sends its
 * transaction code. It then reads any remote exception and the result, and recycles both parcels
 * in a finally block.
 */
package com.meta.android.mpg.mix.oaid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService extends IInterface {
  /**
   * @return Advertising ID/OAID
   */
  String getOaid() throws RemoteException;

  /**
   * @return OAID 追踪限制状态
   * true:开放匿名设备标志符跟踪受限
   * false:开放匿名设备标志符跟踪未受限
   */
  boolean isTrackingLimited() throws RemoteException;


  abstract class Stub extends Binder implements OpenDeviceIdentifierService {

    public static OpenDeviceIdentifierService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

    public static OpenDeviceIdentifierService asInterface(IBinder obj) {
      // A null binder yields null, so callers must check the result before use.
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
      if (iin != null && iin instanceof OpenDeviceIdentifierService) {
        return (OpenDeviceIdentifierService) iin;
      }
      return new Proxy(obj);
    }

    private static class Proxy implements OpenDeviceIdentifierService {

      private IBinder remote;

      /**
       * Static fallback shared by all proxies, consulted only when transact returns false.
       */
      public static OpenDeviceIdentifierService sDefaultImpl;

      Proxy(IBinder remote) {
        this.remote = remote;
      }


      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public String getOaid() throws RemoteException {
        String oaid;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
          // Code 1 fetches the id and code 2 the tracking flag. The default implementation is used
          // only when transact returns false and one has been set.
          if (!remote.transact(1, data, reply, 0) &&
            OpenDeviceIdentifierService.Stub.getDefaultImpl() != null) {
            oaid = OpenDeviceIdentifierService.Stub.getDefaultImpl().getOaid();
            return oaid;
          } else {
            reply.readException();
            oaid = reply.readString();
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return oaid;
      }

      @Override
      public boolean isTrackingLimited() throws RemoteException {
        boolean limited = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
          if (!remote.transact(2, data, reply, 0) &&
            OpenDeviceIdentifierService.Stub.getDefaultImpl() != null) {
            limited = OpenDeviceIdentifierService.Stub.getDefaultImpl().isTrackingLimited();
            return limited;
          } else {
            reply.readException();
            // The flag travels as an int, and any nonzero value means true.
            limited = reply.readInt() != 0;
          }
        } finally {
          reply.recycle();
          data.recycle();
        }
        return limited;
      }


    }
  }
}
