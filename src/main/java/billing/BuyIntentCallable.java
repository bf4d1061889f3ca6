/*
 * Requests a buy-intent Bundle from the billing service on a worker thread. The constructor stores
 * the client, API version, SKU, SKU type and extras. call reads the client's service under
 * serviceLock and forwards those values, plus the app's package name, to the service's zzg method.
 * A null service or a thrown exception becomes a zzc-built result instead of propagating.
 */
package billing;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.internal.play_billing.zzar;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjs;

import java.util.concurrent.Callable;

public final class BuyIntentCallable implements Callable {
   public final BillingClient billingClient;
   public final int apiVersion;
   public final String sku;
   public final String skuType;
   public final Bundle extras;

   public BuyIntentCallable(BillingClient billingClient, int apiVersion, String sku, String skuType, BillingFlowParams flowParams, Bundle extras) {
      this.billingClient = billingClient;
      this.apiVersion = apiVersion;
      this.sku = sku;
      this.skuType = skuType;
      this.extras = extras;
   }

   @Override
   public final Object call() {
      BillingClient client = this.billingClient;
      Bundle buyIntent;
      try {
         zzar service;
         // Only the read of the service reference is locked, and the call happens outside the
         // lock. A service that dies after the read then surfaces as an exception caught below
         // rather than as null.
         synchronized (client.serviceLock) {
            service = client.service;
         }
         if (service == null) {
            return zzc.zzd(BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SERVICE_RESET_TO_NULL);
         }
         return service.zzg(apiVersion, client.context.getPackageName(), sku, skuType, null, extras);
      } catch (DeadObjectException e) {
         buyIntent = zzc.zze(BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.LAUNCH_BILLING_FLOW_EXCEPTION, ExceptionUtil.describe(e));
      } catch (Exception e) {
         buyIntent = zzc.zze(BillingResponseCodes.ERROR, zzjs.LAUNCH_BILLING_FLOW_EXCEPTION, ExceptionUtil.describe(e));
      }
      return buyIntent;
   }
}
