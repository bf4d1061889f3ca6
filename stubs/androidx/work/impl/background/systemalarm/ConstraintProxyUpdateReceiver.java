// Stand-in for WorkManager's constraint proxy update receiver of the build this code was shrunk
// with (not served with these members): it keeps the broadcast alive and lets a TaskRunner
// (kind 4) switch the constraint proxies the intent names.
package androidx.work.impl.background.systemalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.task.TaskRunner;

public final class ConstraintProxyUpdateReceiver extends BroadcastReceiver {
  public static final String TAG = "ConstrntProxyUpdtRecvr";

  @Override
  public void onReceive(Context context, Intent intent) {
    new Thread(new TaskRunner(goAsync(), intent, context, 4), TAG).start();
  }
}
