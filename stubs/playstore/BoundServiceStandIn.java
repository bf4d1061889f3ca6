// Stand-in for the bound session and prewarm services, which can't be had here. It records each
// call it receives and answers on the caller's callback binder: a session start with the params'
// keys, a prewarm with the composite keys of the features named. dead makes it throw
// DeadObjectException, as a binder whose process died.
package playstore;

import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.FeatureDescriptor;
import ipc.SessionService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BoundServiceStandIn extends Binder {
  private final String descriptor;
  public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
  public volatile boolean dead;

  public BoundServiceStandIn(String descriptor) {
    this.descriptor = descriptor;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (dead) throw new DeadObjectException();
    data.enforceInterface(descriptor);
    Bundle answer = new Bundle();
    if (descriptor.equals(SessionService.DESCRIPTOR)) {
      Bundle params = data.readInt() == 0 ? new Bundle() : Bundle.CREATOR.createFromParcel(data);
      ArrayList<String> keys = new ArrayList<>(params.keySet());
      answer.putStringArrayList("started", keys);
      calls.add(code + " startSession " + keys);
    } else {
      String packageName = data.readString();
      ArrayList<String> keys = new ArrayList<>();
      for (FeatureDescriptor feature : data.createTypedArrayList(FeatureDescriptor.CREATOR)) {
        keys.add(feature.compositeKey);
      }
      answer.putStringArrayList("prewarmed", keys);
      calls.add(code + " prewarm " + packageName + " " + keys);
    }
    IBinder callback = data.readStrongBinder();
    Parcel out = Parcel.obtain();
    try {
      out.writeBundle(answer);
      callback.transact(1, out, null, FLAG_ONEWAY);
    } finally {
      out.recycle();
    }
    return true;
  }
}
