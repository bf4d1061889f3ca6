// Stand-in for the Flutter in_app_purchase plugin (io.flutter.plugins.inapppurchase), which no
// Maven registry serves: where the billing client hands a result and its value.
package io.flutter.plugins.inapppurchase;

import billing.BillingResult;

public interface BillingResultCallback {
  void onResult(BillingResult result, Object value);
}
