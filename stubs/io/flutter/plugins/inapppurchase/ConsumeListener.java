// Stand-in for the Flutter in_app_purchase plugin's consume listener (the plugin is not served):
// hands the result and the purchase token to a callback, where the plugin answers Dart.
package io.flutter.plugins.inapppurchase;

import billing.BillingResult;

public final class ConsumeListener {
  private final BillingResultCallback callback;

  public ConsumeListener(BillingResultCallback callback) {
    this.callback = callback;
  }

  public void onConsumeResponse(BillingResult result, String token) {
    callback.onResult(result, token);
  }
}
