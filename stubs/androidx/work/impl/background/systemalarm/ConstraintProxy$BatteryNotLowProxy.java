// Stand-in for WorkManager's BatteryNotLowProxy (see ConstraintProxy).
package androidx.work.impl.background.systemalarm;

public final class ConstraintProxy$BatteryNotLowProxy extends ConstraintProxy {
}
