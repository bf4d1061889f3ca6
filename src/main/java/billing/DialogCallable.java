/*
 * Opens one of two service-hosted dialogs on a worker thread, chosen by mode. Mode 0 shows the
 * alternative-billing-only dialog through the service's zzn call; any other mode calls zzt with
 * caller-supplied params. The untyped payload and receiver fields are cast per mode. For mode 0
 * the constructor caller must pass a BillingResultCallback and a DialogResultListener; otherwise a
 * Bundle and a ServiceDialogListener. The casts run before the try, so a mismatch throws
 * ClassCastException out of call. Results arrive later through the callback objects, and call
 * itself returns null.
 */
package billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.ResultReceiver;

import com.google.android.gms.internal.play_billing.zzar;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjs;

import io.flutter.plugins.inapppurchase.BillingResultCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

public final class DialogCallable implements Callable {
   public final int mode;
   public final BillingClient billingClient;
   public final Object payload;
   public final Activity activity;
   public final ResultReceiver receiver;

   public DialogCallable(BillingClient billingClient, Object payload, Activity activity, ResultReceiver receiver, int mode) {
      this.mode = mode;
      this.billingClient = billingClient;
      this.payload = payload;
      this.activity = activity;
      this.receiver = receiver;
   }

   @Override
   public final Object call() {
      switch (mode) {
         case 0: {
            // Shows the alternative-billing-only information dialog
            BillingClient client = this.billingClient;
            BillingResultCallback callback = (BillingResultCallback) this.payload;
            DialogResultListener listener = (DialogResultListener) this.receiver;
            try {
               zzar service;
               // The service is read under serviceLock. A null value means the connection was
               // reset and is reported as SERVICE_UNAVAILABLE through sendDialogResult, without
               // calling the service.
               synchronized (client.serviceLock) {
                  service = client.service;
               }
               if (service == null) {
                  client.sendDialogResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SERVICE_RESET_TO_NULL, null);
               } else {
                  Bundle params = zzc.zzh(client.libraryVersion, client.sdkVersion, client.flags);
                  // The Activity is wrapped in a WeakReference, so the pending service callback
                  // does not keep a destroyed Activity from being garbage-collected.
                  service.zzn(21, client.context.getPackageName(), params,
                        new AlternativeDialogCallback(new WeakReference<>(activity), listener));
               }
            } catch (DeadObjectException e) {
               // A dead binder is reported as SERVICE_UNAVAILABLE and any other failure as ERROR.
               // Both carry the exception and the same dialog-call reason.
               client.sendDialogResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SHOW_ALTERNATIVE_BILLING_ONLY_DIALOG_SERVICE_CALL_EXCEPTION, e);
            } catch (Exception e) {
               client.sendDialogResult(callback, BillingResponseCodes.ERROR, zzjs.SHOW_ALTERNATIVE_BILLING_ONLY_DIALOG_SERVICE_CALL_EXCEPTION, e);
            }
            return null;
         }
         default: {
            BillingClient client = this.billingClient;
            Bundle params = (Bundle) this.payload;
            ServiceDialogListener listener = (ServiceDialogListener) this.receiver;
            try {
               zzar service;
               synchronized (client.serviceLock) {
                  service = client.service;
               }
               if (service == null) {
                  // This branch reports plain integer codes through sendResponseCode rather than
                  // BillingResult values. It uses -1 for a null service or a dead binder, and 6
                  // for any other exception.
                  client.sendResponseCode(-1, zzjs.SERVICE_RESET_TO_NULL, null);
               } else {
                  service.zzt(12, client.context.getPackageName(), params,
                        new ServiceDialogCallback(new WeakReference<>(activity), listener));
               }
            } catch (DeadObjectException e) {
               client.sendResponseCode(-1, zzjs.SERVICE_CALL_EXCEPTION, e);
            } catch (Exception e) {
               client.sendResponseCode(6, zzjs.SERVICE_CALL_EXCEPTION, e);
            }
            return null;
         }
      }
   }
}
