// Stand-in for the Flutter in_app_purchase plugin's purchase-query listener (the plugin is not
// served): hands the result and the purchases to a callback, where the plugin answers Dart.
package io.flutter.plugins.inapppurchase;

import billing.BillingResult;

import java.util.List;

public final class QueryPurchasesListener {
  private final BillingResultCallback callback;

  public QueryPurchasesListener(BillingResultCallback callback) {
    this.callback = callback;
  }

  public void onQueryPurchasesResponse(BillingResult result, List<String> purchases) {
    callback.onResult(result, purchases);
  }
}
