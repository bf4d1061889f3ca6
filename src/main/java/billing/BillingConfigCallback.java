/*
 * Takes the service's billing config reply: when OK, the CountryCode of the config's JSON. A
 * config that does not parse is an error.
 */
package billing;

import android.os.Bundle;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

import org.json.JSONException;

public class BillingConfigCallback extends ServiceReplyCallback {
   public static final String BILLING_CONFIG = "BILLING_CONFIG";

   public BillingConfigCallback(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      super("billing config", callback, listener, errorListener);
   }

   @Override
   Object value(Bundle reply) {
      try {
         return new CountryCode(reply.getString(BILLING_CONFIG, ""));
      } catch (JSONException e) {
         throw new IllegalArgumentException(e);
      }
   }
}
