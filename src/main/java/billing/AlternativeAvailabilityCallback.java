/*
 * Takes the service's alternative-billing-only availability reply; OK means available.
 */
package billing;

import android.os.Bundle;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

public final class AlternativeAvailabilityCallback extends ServiceReplyCallback {
   public AlternativeAvailabilityCallback(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      super("alternative billing availability", callback, listener, errorListener);
   }

   @Override
   Object value(Bundle reply) {
      // Availability is carried by the response code alone, so the value handed on is always null,
      // whatever the reply holds.
      return null;
   }
}
