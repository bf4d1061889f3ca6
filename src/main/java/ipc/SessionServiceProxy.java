/*
 * Sends session service calls over its binder.
 */
package ipc;

import android.os.IBinder;

import com.google.android.gms.internal.playcore_hsdp.zza;

public final class SessionServiceProxy extends zza implements SessionService {
    public SessionServiceProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
