// Stand-in for WorkManager's constraint proxy receivers of the build this code was shrunk with
// (not served under these names): the nested proxies are manifest receivers that
// ConstraintProxyUpdateReceiver enables or disables; each logs the broadcasts it gets.
package androidx.work.impl.background.systemalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Logger;

public abstract class ConstraintProxy extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.get().debug("ConstraintProxy", getClass().getSimpleName() + " received " + intent.getAction());
  }

  public static final class BatteryChargingProxy extends ConstraintProxy {
  }

  public static final class BatteryNotLowProxy extends ConstraintProxy {
  }

  public static final class NetworkStateProxy extends ConstraintProxy {
  }

  public static final class StorageNotLowProxy extends ConstraintProxy {
  }
}
