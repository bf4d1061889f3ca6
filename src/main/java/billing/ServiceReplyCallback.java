/*
 * Takes a billing service reply for a caller's callback: its result and, when OK, the value read
 * from it, delivered to the callback, the client's listener and (on failure) its errorListener.
 */
package billing;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzar;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

public abstract class ServiceReplyCallback implements zzar.Callback {
   private final String event;
   private final BillingResultCallback callback;
   private final BillingResultCallback listener;
   private final ReportCallback errorListener;

   ServiceReplyCallback(String event, BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      this.event = event;
      this.callback = callback;
      this.listener = listener;
      this.errorListener = errorListener;
   }

   /** The value of an OK reply; throwing IllegalArgumentException makes the reply an error. */
   abstract Object value(Bundle reply);

   @Override
   public final void onResult(Bundle reply) {
      BillingResult result = BillingResult.fromReply(reply);
      Object value = null;
      if (result.responseCode == BillingResponseCodes.OK.responseCode) {
         try {
            value = value(reply);
         } catch (IllegalArgumentException e) {
            result = BillingResponseCodes.ERROR;
         }
      }
      BillingClient.deliver(callback, listener, errorListener, event, result, value);
   }
}
