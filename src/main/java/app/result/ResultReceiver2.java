/*
 * Parcelable result receiver that can be passed between processes. Writing an instance to a Parcel
 * puts its callback binder there, creating a ResultReceiverBinder stub the first time. The copy
 * read back on the other side wraps that binder with ResultCallbackStub.asInterface. send on the
 * copy goes through the callback to the stub's onResult, which runs onReceiveResult on the
 * original instance, directly or posted to its handler. Subclasses receive results by overriding
 * onReceiveResult.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@SuppressLint({"BanParcelableUsage"})
@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP_PREFIX})
public class ResultReceiver2 implements Parcelable {
    public static final Parcelable.Creator<ResultReceiver2> CREATOR = new Parcelable.Creator<ResultReceiver2>() {
        @Override
        public ResultReceiver2 createFromParcel(Parcel in) {
            return new ResultReceiver2(in);
        }

        @Override
        public ResultReceiver2[] newArray(int size) {
            return new ResultReceiver2[size];
        }
    };
    // Picks the delivery path in send: true delivers in this process through the handler or
    // directly; false delivers through callback.
    final boolean async;
    ResultCallback callback;
    final Handler handler;

    protected void onReceiveResult(int resultCode, Bundle resultValue) {
    }

    // An instance read from a parcel is never async and has no handler, so its send always goes
    // through the binder callback.
    ResultReceiver2(Parcel parcel) {
        this.async = false;
        this.handler = null;
        this.callback = ResultCallback.ResultCallbackStub.asInterface(parcel.readStrongBinder());
    }

    // Carries one result to a handler thread, so that onReceiveResult runs there and not on the
    // sending thread.
    class ResultDelivery implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultDelivery(int resultCode2, Bundle resultData2) {
            this.resultCode = resultCode2;
            this.resultData = resultData2;
        }

        @Override
        public void run() {
            ResultReceiver2.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

    public void send(int resultCode, Bundle resultData) {
        if (this.async) {
            Handler handler2 = this.handler;
            if (handler2 != null) {
                handler2.post(new ResultDelivery(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        } else {
            // With no callback set, this path drops the result. A RemoteException, such as one
            // raised when the receiving process has died, is swallowed, so send never reports
            // failure.
            ResultCallback resultCallback = this.callback;
            if (resultCallback != null) {
                try {
                    resultCallback.onResult(resultCode, resultData);
                } catch (RemoteException e) {
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The lock makes sure that concurrent writes create only one stub, and every later write
        // reuses that same binder.
        synchronized (this) {
            if (this.callback == null) {
                this.callback = new ResultReceiverBinder();
            }
            out.writeStrongBinder(this.callback.asBinder());
        }
    }

    class ResultReceiverBinder extends ResultCallback.ResultCallbackStub {
        ResultReceiverBinder() {
        }

        @Override
        public void onResult(int resultCode, Bundle resultData) {
            // Incoming calls arrive on a binder thread; posting to the handler moves delivery to
            // the handler's thread, while without a handler onReceiveResult runs on the binder
            // thread itself.
            if (ResultReceiver2.this.handler != null) {
                ResultReceiver2.this.handler.post(ResultReceiver2.this.new ResultDelivery(resultCode, resultData));
            } else {
                ResultReceiver2.this.onReceiveResult(resultCode, resultData);
            }
        }
    }
}
