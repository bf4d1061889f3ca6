/*
 * The binder a session request hands the session service to answer on; each answer's bundle goes
 * to the listener.
 */
package playcore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.function.Consumer;

public class SessionCallback extends Binder implements IInterface {
    private final Consumer<Bundle> listener;

    public SessionCallback(Consumer<Bundle> listener) {
        this.listener = listener;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        listener.accept(data.readBundle(getClass().getClassLoader()));
        return true;
    }
}
