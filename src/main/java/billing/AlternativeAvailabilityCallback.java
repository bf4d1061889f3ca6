/*
 * Takes the service's alternative-billing-only availability reply; OK means available.
 */
package billing;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzar;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

public final class AlternativeAvailabilityCallback implements zzar.Callback {
   private final BillingResultCallback callback;
   private final BillingResultCallback listener;
   private final ReportCallback errorListener;

   public AlternativeAvailabilityCallback(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      this.callback = callback;
      this.listener = listener;
      this.errorListener = errorListener;
   }

   @Override
   public void onResult(Bundle reply) {
      BillingClient.deliver(callback, listener, errorListener, "alternative billing availability", BillingResult.fromReply(reply), null);
   }
}
