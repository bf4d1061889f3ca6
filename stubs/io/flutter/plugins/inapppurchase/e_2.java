// Stand-in for the Flutter in_app_purchase plugin's purchase-query listener (the plugin is not
// served): hands the result and the purchases to a callback, where the plugin answers Dart.
package io.flutter.plugins.inapppurchase;

import billing.BillingResult;

import java.util.List;

public final class e_2 {
  private final BillingResultCallback callback;

  public e_2(BillingResultCallback callback) {
    this.callback = callback;
  }

  public void e(BillingResult result, List<String> purchases) {
    callback.onResult(result, purchases);
  }
}
