/*
 * Takes the service's alternative-billing-only token reply: the result and, when OK, the token.
 */
package billing;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzar;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

public final class AlternativeTokenCallback implements zzar.Callback {
   public static final String TOKEN = "ALTERNATIVE_BILLING_ONLY_TOKEN";

   private final BillingResultCallback callback;
   private final BillingResultCallback listener;
   private final ReportCallback errorListener;

   public AlternativeTokenCallback(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      this.callback = callback;
      this.listener = listener;
      this.errorListener = errorListener;
   }

   @Override
   public void onResult(Bundle reply) {
      BillingResult result = BillingResult.fromReply(reply);
      String token = result.responseCode == BillingResponseCodes.OK.responseCode ? reply.getString(TOKEN) : null;
      BillingClient.deliver(callback, listener, errorListener, "alternative billing token", result, token);
   }
}
