// Stand-in for WorkManager's NetworkStateProxy (see ConstraintProxy).
package androidx.work.impl.background.systemalarm;

public final class ConstraintProxy$NetworkStateProxy extends ConstraintProxy {
}
