/*
 * Sends prewarm service calls over its binder.
 */
package ipc;

import android.os.IBinder;

import com.google.android.gms.internal.playcore_hsdp.zza;

public final class PrewarmServiceProxy extends zza implements PrewarmService {
    public PrewarmServiceProxy(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
