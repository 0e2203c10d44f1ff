/*
 * Binder interface with a single call, onResult(resultCode, Bundle). ResultCallbackStub is the
 * receiving side: it unpacks transaction 1 into onResult. ResultCallbackProxy is the sending side:
 * it packs the same call into a parcel for a remote binder. asInterface returns the local object
 * when the binder lives in this process and a proxy otherwise. The interface name written into
 * every parcel must be identical on both sides, because enforceInterface rejects a parcel whose
 * token does not match.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {
    void onResult(int resultCode, Bundle resultValue) throws RemoteException;

    abstract class ResultCallbackStub extends Binder implements ResultCallback {
        public ResultCallbackStub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * A null binder gives null. A binder whose local interface is missing or of another type
         * is wrapped in a proxy, so calls then go through transact.
         */
        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterface == null || !(iInterface instanceof ResultCallback)) {
                return new ResultCallbackProxy(obj);
            }
            return (ResultCallback) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    // Reads the fields in the order the proxy writes them: interface token, result
                    // code, a 0 or 1 flag for whether a Bundle follows, then the Bundle itself. A
                    // flag of 0 gives a null Bundle.
                    onResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                case 1598968902:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ResultCallbackProxy implements ResultCallback {
            /**
             * Fallback implementation that onResult tries when transact returns false; nothing in
             * this interface assigns it.
             */
            public static ResultCallback defaultImpl;
            private IBinder remote;

            ResultCallbackProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onResult(int resultCode, Bundle resultValue) throws RemoteException {
                // The order of writes must stay in step with the reads in onTransact, or the
                // receiver will read the wrong fields.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    _data.writeInt(resultCode);
                    if (resultValue != null) {
                        _data.writeInt(1);
                        resultValue.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // No reply parcel is passed, so nothing comes back to the caller; only a false
                    // result from transact leads to the default implementation.
                    if (!this.remote.transact(1, _data, null, 1) && ResultCallbackStub.getDefaultImpl() != null) {
                        ResultCallbackStub.getDefaultImpl().onResult(resultCode, resultValue);
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when a write or the
                    // transaction throws.
                    _data.recycle();
                }
            }
        }

        public static ResultCallback getDefaultImpl() {
            return ResultCallbackProxy.defaultImpl;
        }
    }
}
