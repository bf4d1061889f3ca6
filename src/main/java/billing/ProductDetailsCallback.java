/*
 * Takes the billing config reply of the service's newer call; it reads as BillingConfigCallback.
 */
package billing;

import callbacks.ReportCallback;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

public final class ProductDetailsCallback extends BillingConfigCallback {
   public ProductDetailsCallback(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener) {
      super(callback, listener, errorListener);
   }
}
