/*
 * The app's side of the session service: its connector to the bound service.
 */
package playcore;

import android.content.Context;
import android.content.Intent;

import ipc.SessionService;
import ipc.SessionServiceProxy;

public final class SessionClient {
    public final ServiceConnector connector;

    public SessionClient(Context context) {
        connector = new ServiceConnector(context, new Intent(SessionService.BIND_ACTION).setPackage(context.getPackageName()),
                SessionServiceProxy::new);
    }
}
