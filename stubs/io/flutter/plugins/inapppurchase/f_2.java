// Stand-in for the Flutter in_app_purchase plugin's consume listener (the plugin is not served):
// hands the result and the purchase token to a callback, where the plugin answers Dart.
package io.flutter.plugins.inapppurchase;

import billing.BillingResult;

public final class f_2 {
  private final BillingResultCallback callback;

  public f_2(BillingResultCallback callback) {
    this.callback = callback;
  }

  public void f(BillingResult result, String token) {
    callback.onResult(result, token);
  }
}
