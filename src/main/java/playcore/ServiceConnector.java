/*
 * Binds one service and holds it, wrapped for its callers, while it is connected (null before and
 * after).
 */
package playcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.function.Function;

public final class ServiceConnector implements ServiceConnection {
    public volatile Object service;
    private final Context context;
    private final Intent intent;
    private final Function<IBinder, Object> wrap;

    public ServiceConnector(Context context, Intent intent, Function<IBinder, Object> wrap) {
        this.context = context.getApplicationContext();
        this.intent = intent;
        this.wrap = wrap;
    }

    /** False when the service can't be bound. */
    public boolean connect() {
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder == null ? null : wrap.apply(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }
}
