// Stand-in for WorkManager's StorageNotLowProxy (see ConstraintProxy).
package androidx.work.impl.background.systemalarm;

public final class ConstraintProxy$StorageNotLowProxy extends ConstraintProxy {
}
