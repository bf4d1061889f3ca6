/*
 * Takes the service's billing config reply: the result and, when OK, the CountryCode of the
 * config's JSON. A config that does not parse is an error.
 */
package billing;

import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzar;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

import org.json.JSONException;

public class BillingConfigCallback implements zzar.Callback {
   public static final String BILLING_CONFIG = "BILLING_CONFIG";

   private final BillingResultCallback callback;
   private final BillingResultCallback listener;
   private final ReportCallback errorListener;

   public BillingConfigCallback(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      this.callback = callback;
      this.listener = listener;
      this.errorListener = errorListener;
   }

   @Override
   public void onResult(Bundle reply) {
      BillingResult result = BillingResult.fromReply(reply);
      CountryCode config = null;
      if (result.responseCode == BillingResponseCodes.OK.responseCode) {
         try {
            config = new CountryCode(reply.getString(BILLING_CONFIG, ""));
         } catch (JSONException e) {
            result = BillingResponseCodes.ERROR;
         }
      }
      BillingClient.deliver(callback, listener, errorListener, "billing config", result, config);
   }
}
