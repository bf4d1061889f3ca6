// Stand-in for WorkManager's BatteryChargingProxy (see ConstraintProxy).
package androidx.work.impl.background.systemalarm;

public final class ConstraintProxy$BatteryChargingProxy extends ConstraintProxy {
}
