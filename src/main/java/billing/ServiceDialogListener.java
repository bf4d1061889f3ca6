/*
 * Receives a service-hosted dialog's response code; it reads as DialogResultListener.
 */
package billing;

import android.os.Handler;

import io.flutter.plugins.inapppurchase.BillingResultCallback;

public final class ServiceDialogListener extends DialogResultListener {
   public ServiceDialogListener(Handler handler, BillingResultCallback callback) {
      super(handler, callback);
   }
}
