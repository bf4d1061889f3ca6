/*
 * Runs one of thirteen deferred jobs, chosen by the kind passed at construction, on whatever
 * thread executes it. The three untyped slots target, arg1 and arg2 are cast to the types that
 * kind expects, so a caller must fill them to match. Kinds 0 to 3 hand results between futures,
 * callbacks and a worker wrapper. Kinds 4 to 6 toggle constraint proxy components or register
 * constraint and work listeners, and 7 and 8 send binder calls to bound session and prewarm
 * services. Kinds 9 to 11 and every other value drive billing query and consume steps.
 */
package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;
import androidx.work.ListenableWorker;
import androidx.work.Logger;

import com.google.android.gms.internal.play_billing.zzjs;
import com.google.android.gms.internal.playcore_hsdp.zza;
import com.google.android.gms.internal.playcore_hsdp.zzc;

import async.Awaitable;
import async.CallbackRunnable;

import billing.BillingClient;
import billing.BillingResponseCodes;
import billing.BillingResult;
import billing.BillingTasks;
import billing.QueryRequest;

import components.ComponentSwitch;

import constraints.ConstraintWatcher;

import format.KeyFormat;

import futures.ResultFuture;

import io.flutter.plugins.inapppurchase.QueryPurchasesListener;
import io.flutter.plugins.inapppurchase.ConsumeListener;

import ipc.FeatureDescriptor;
import ipc.PrewarmService;
import ipc.PrewarmServiceProxy;
import ipc.SessionService;
import ipc.SessionServiceProxy;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import model.WorkItem;

import playcore.FeatureSpec;
import playcore.PrewarmCallback;
import playcore.PrewarmClient;
import playcore.PrewarmListener;
import playcore.SessionCallback;
import playcore.SessionClient;

import purchases.ConsumeRequest;

import work.ResultListener;
import work.WorkController;
import work.WorkerWrapper;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch taken in run; it is final, while the three slots stay public and mutable.
     */
    public final int kind;
    /**
     * Cast per kind to a Handler, future, worker wrapper, pending broadcast result, constraint
     * watcher, callback or request.
     */
    public Object target;
    public Object arg1;
    public Object arg2;

    /**
     * Slots are stored exactly as given; nothing is checked until run casts them.
     */
    public TaskRunner(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void run() {
        // Stays null in kind 0 when the call throws, and that null is still delivered.
        Object result = null;
        // Kind 1 reports this value when the future cannot be read, so a failed or interrupted get
        // yields true.
        boolean needsReschedule = true;
        // Loop position over kind 8's feature list.
        int index = 0;
        switch (kind) {
            case 0:
                try {
                    // Any Exception from the source is swallowed, and the callback still runs,
                    // with null.
                    result = ((ResultSource) arg1).call();
                } catch (Exception ignored) {
                    // le résultat reste null
                }
                // The callback is posted to the Handler rather than invoked here, so it runs on
                // that Handler's thread with the result or null.
                final ResultCallback callback = (ResultCallback) arg2;
                ((Handler) target).post(new CallbackRunnable(2, callback, result));
                return;

            case 1:
                try {
                    // Blocks until the future completes; a CancellationException is not caught and
                    // escapes run before the listener is told.
                    needsReschedule = (Boolean) ((ResultFuture) target).get();
                } catch (InterruptedException | java.util.concurrent.ExecutionException ignored) {
                }
                ((ResultListener) arg1).onResult((String) arg2, needsReschedule);
                return;

            case 2:
                // Settles the outer future: it completes with the started work's future on
                // success, or fails with any Throwable, including one from inner.get().
                ResultFuture completer = (ResultFuture) arg2;
                WorkerWrapper worker = (WorkerWrapper) target;
                try {
                    Awaitable inner = (Awaitable) arg1;
                    // Blocks until the preceding step finishes, so startWork is only reached after
                    // it succeeds.
                    inner.get();
                    Logger.get().debug(WorkerWrapper.TAG,
                            "Starting work for " + worker.workSpec.id);
                    worker.started = worker.worker.startWork();
                    completer.complete(worker.started);
                } catch (Throwable e) {
                    completer.fail(e);
                }
                return;

            case 3:
                String tag = (String) arg2;
                worker = (WorkerWrapper) target;
                try {
                    try {
                        ResultFuture started = (ResultFuture) arg1;
                        // Blocks for the worker's result; a null result leaves worker.result
                        // unchanged and is logged as a failure.
                        ListenableWorker.Result resolved = (ListenableWorker.Result) started.get();
                        if (resolved == null) {
                            Logger.get().error(WorkerWrapper.TAG,
                                    worker.workSpec.id + " returned a null result. Treating it as a failure.");
                        } else {
                            Logger.get().debug(WorkerWrapper.TAG, String.format(
                                    "%s returned a %s result.", worker.workSpec.id, resolved));
                            worker.result = resolved;
                        }
                        // Returning from inside the try still runs the finally, so onWorkFinished
                        // is called after success, a null result, cancellation and failure alike.
                        return;
                    } catch (CancellationException cancelled) {
                        // Cancellation goes to a separate log method from an exception thrown by
                        // the work.
                        Logger.get().info(WorkerWrapper.TAG,
                                tag + " was cancelled", cancelled);
                    } catch (InterruptedException | java.util.concurrent.ExecutionException failure) {
                        Logger.get().error(WorkerWrapper.TAG,
                                tag + " failed because it threw an exception/error", failure);
                    }
                } finally {
                    worker.onWorkFinished();
                }
                return;

            case 4:
                final BroadcastReceiver.PendingResult pendingResult =
                        (BroadcastReceiver.PendingResult) target;
                final Context context = (Context) arg2;
                final Intent intent = (Intent) arg1;
                try {
                    // Each flag defaults to false, so an intent that lacks an extra disables that
                    // proxy.
                    boolean batteryNotLowProxyEnabled =
                            intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean batteryChargingProxyEnabled =
                            intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean storageNotLowProxyEnabled =
                            intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean networkStateProxyEnabled =
                            intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    Logger.get().debug(ConstraintProxyUpdateReceiver.TAG, "Updating proxies: " + ("BatteryNotLowProxy enabled (" + batteryNotLowProxyEnabled + ")") + ", " + ("BatteryChargingProxy enabled (" + batteryChargingProxyEnabled + ")") + ", " + ("StorageNotLowProxy (" + storageNotLowProxyEnabled + ")") + ", " + ("NetworkStateProxy enabled (" + networkStateProxyEnabled + ")"));
                    ComponentSwitch.setEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, batteryNotLowProxyEnabled);
                    ComponentSwitch.setEnabled(context, ConstraintProxy.BatteryChargingProxy.class, batteryChargingProxyEnabled);
                    ComponentSwitch.setEnabled(context, ConstraintProxy.StorageNotLowProxy.class, storageNotLowProxyEnabled);
                    ComponentSwitch.setEnabled(context, ConstraintProxy.NetworkStateProxy.class, networkStateProxyEnabled);
                } finally {
                    // Called in finally so the broadcast's pending result is released even if a
                    // component switch throws.
                    pendingResult.finish();
                }
                return;

            case 5:
                WorkDatabase database = (WorkDatabase) arg1;
                String workId = (String) arg2;
                // Reads the work item fresh from the database; missing items and items without
                // constraints are ignored.
                WorkItem liveSpec = database.workSpecDao().getWorkItem(workId);
                if (liveSpec != null && liveSpec.hasConstraints()) {
                    // The map insert, list add and listener call happen under the watcher's lock
                    // so no other holder of it sees the map and list out of step; the listener
                    // receives the whole tracked list, not just the new item.
                    ConstraintWatcher watcher = (ConstraintWatcher) target;
                    synchronized (watcher.lock) {
                        watcher.workSpecsById.put(workId, liveSpec);
                        watcher.trackedWorkSpecs.add(liveSpec);
                        watcher.listener.onChanged(watcher.trackedWorkSpecs);
                    }
                }
                return;

            // Registers target as the listener for the id in arg2 on the controller's listener
            // registry.
            case 6:
                ((WorkController) arg1).listeners.addListener((String) arg2, (Observer<Boolean>) target);
                return;

            case 7:
                final Bundle params = (Bundle) arg2;
                final SessionClient sessionClient = (SessionClient) arg1;
                final SessionCallback sessionCallback = (SessionCallback) target;
                try {
                    SessionService service = (SessionService) sessionClient.connector.service;
                    // With no bound service nothing is sent, the callback is never called and
                    // nothing is logged.
                    if (service != null) {
                        zza binder = (SessionServiceProxy) service;
                        // Parcel layout for transaction code 1: the params bundle, then the
                        // callback binder.
                        Parcel parcel = binder.zza();
                        zzc.zzc(parcel, params);
                        zzc.zzd(parcel, sessionCallback);
                        binder.zzb(1, parcel);
                    }
                } catch (RemoteException failure) {
                    Log.e("HpoaClientImpl", "Failed to call hpoaService.startSession", failure);
                }
                return;

            case 8:
                PrewarmClient hsdpClient = (PrewarmClient) arg1;
                final ArrayList<FeatureSpec> featureList = (ArrayList<FeatureSpec>) arg2;
                final PrewarmListener prewarmListener = (PrewarmListener) target;
                try {
                    // An unbound service drops the request silently, as in kind 7.
                    PrewarmService service = (PrewarmService) hsdpClient.connector.service;
                    if (service != null) {
                        String packageName = hsdpClient.context.getPackageName();
                        ArrayList<FeatureDescriptor> descriptors = new ArrayList<>();
                        int count = featureList.size();
                        while (index < count) {
                            // Each spec becomes a descriptor carrying its key, a composite key
                            // built from key, scope and version, and its extras.
                            FeatureSpec spec = featureList.get(index++);
                            String featureKey = spec.key;
                            descriptors.add(new FeatureDescriptor(featureKey,
                                    KeyFormat.build(featureKey, spec.scope, spec.version).toString(), spec.extras));
                        }
                        // The listener is wrapped together with the client, and that wrapper is
                        // what the service calls back.
                        PrewarmCallback prewarmCallback = new PrewarmCallback(hsdpClient, prewarmListener);
                        zza binder = (PrewarmServiceProxy) service;
                        Parcel parcel = binder.zza();
                        // Written in this order: package name, descriptor list, callback; then
                        // transaction code 1.
                        parcel.writeString(packageName);
                        parcel.writeTypedList(descriptors);
                        zzc.zzd(parcel, prewarmCallback);
                        binder.zzb(1, parcel);
                    }
                } catch (DeadObjectException failure) {
                    // DeadObjectException is a RemoteException subclass, so its catch must come
                    // first to get this separate message.
                    Log.e("HsdpClientImpl", "hsdpService is dead", failure);
                } catch (RemoteException failure) {
                    Log.e("HsdpClientImpl", "Failed to call hsdpService.prewarm", failure);
                }
                return;

            case 9:
                BillingClient billingClient = (BillingClient) arg1;
                final ConsumeListener consumeListener = (ConsumeListener) arg2;
                final ConsumeRequest consumeRequest = (ConsumeRequest) target;
                // Reports an asynchronous timeout: the failure is recorded as a consume request
                // with the timed-out outcome, then that same outcome goes to the consume listener
                // with the request's token.
                BillingResult failedResult = BillingResponseCodes.TIMED_OUT;
                billingClient.sendConfirmationResult(BillingTasks.CONSUME, zzjs.EXECUTE_ASYNC_TIMEOUT, failedResult);
                consumeListener.onConsumeResponse(failedResult, consumeRequest.token);
                return;

            case 10:
                // Kinds 10, 11 and the default branch delegate to BillingTasks static methods,
                // with the tasks in arg1, the request in arg2 and the listener in target.
                BillingTasks.runQuery((BillingTasks) arg1, (QueryRequest) arg2, (QueryPurchasesListener) target);
                return;

            case 11:
                BillingTasks.completeConsume((BillingTasks) arg1, (ConsumeRequest) arg2, (ConsumeListener) target);
                return;

            default:
                // Any kind not listed above, including negative ones, starts a consume.
                BillingTasks.startConsume((BillingTasks) arg1, (ConsumeRequest) arg2, (ConsumeListener) target);
        }
    }

    /**
     * Leaves target, arg1 and arg2 null, while every branch of run reads at least one of them.
     */
    public TaskRunner(int kind) {
        this.kind = kind;
    }

    // Variante où la cible est passée en dernier.
    public TaskRunner(Object arg1, Object arg2, Object target, int kind, boolean targetLast) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.target = target;
    }
}
