/*
 * Takes the service's alternative-billing-only token reply: when OK, the token.
 */
package billing;

import android.os.Bundle;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

public final class AlternativeTokenCallback extends ServiceReplyCallback {
   public static final String TOKEN = "ALTERNATIVE_BILLING_ONLY_TOKEN";

   public AlternativeTokenCallback(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      super("alternative billing token", callback, listener, errorListener);
   }

   @Override
   Object value(Bundle reply) {
      // The token stored under the ALTERNATIVE_BILLING_ONLY_TOKEN key, or null when the reply
      // holds no such entry.
      return reply.getString(TOKEN);
   }
}
