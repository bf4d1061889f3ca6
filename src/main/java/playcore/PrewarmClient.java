/*
 * The app's side of the prewarm service: its context and its connector to the bound service.
 */
package playcore;

import android.content.Context;
import android.content.Intent;

import ipc.PrewarmService;
import ipc.PrewarmServiceProxy;

public final class PrewarmClient {
    public final Context context;
    public final ServiceConnector connector;

    public PrewarmClient(Context context) {
        this.context = context.getApplicationContext();
        connector = new ServiceConnector(context, new Intent(PrewarmService.BIND_ACTION).setPackage(context.getPackageName()),
                PrewarmServiceProxy::new);
    }
}
