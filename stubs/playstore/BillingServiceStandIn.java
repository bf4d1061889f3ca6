// Stand-in for the Play Store's in-app billing service, which can't be had here. It answers
// unpaid: no purchase is ever made and no dialog is shown (BILLING_UNAVAILABLE); a purchase query
// gives none and a consume ITEM_NOT_OWNED. The billing config gives the device's country;
// alternative billing only is available, and gives a fresh token, only when the flags the client
// sends ask for it. A local binder: the client takes it through queryLocalInterface, so nothing
// is parcelled.
package playstore;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import billing.AlternativeTokenCallback;
import billing.BillingClient;
import billing.BillingConfigCallback;
import billing.BillingResult;

import com.google.android.gms.internal.play_billing.zzar;
import com.google.android.gms.internal.play_billing.zzc;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public final class BillingServiceStandIn extends Binder implements zzar {
  public BillingServiceStandIn() {
    attachInterface(this, DESCRIPTOR);
  }

  @Override public IBinder asBinder() { return this; }

  private static Bundle reply(int code, String message) {
    Bundle reply = new Bundle();
    reply.putInt(BillingResult.RESPONSE_CODE, code);
    reply.putString(BillingResult.DEBUG_MESSAGE, message);
    return reply;
  }

  private static Bundle unpaid() {
    return reply(3, "No purchases or billing dialogs on this device.");
  }

  private static Bundle billingConfig() {
    Bundle reply = reply(0, "");
    reply.putString(BillingConfigCallback.BILLING_CONFIG,
        "{\"countryCode\":\"" + Locale.getDefault().getCountry() + "\"}");
    return reply;
  }

  private static boolean alternativeOnly(Bundle params) {
    return (params.getLong(zzc.FLAGS) & BillingClient.FLAG_ALTERNATIVE_BILLING_ONLY) != 0;
  }

  private static Bundle notAlternative() {
    return reply(-2, "Alternative billing only is not enabled for this client.");
  }

  @Override
  public Bundle zzg(int apiVersion, String packageName, String sku, String type,
      String developerPayload, Bundle extras) {
    return unpaid();
  }

  @Override
  public void zzk(int apiVersion, String packageName, Bundle params, Callback callback) {
    if (!alternativeOnly(params)) {
      callback.onResult(notAlternative());
      return;
    }
    Bundle reply = reply(0, "");
    reply.putString(AlternativeTokenCallback.TOKEN, UUID.randomUUID().toString());
    callback.onResult(reply);
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    return 8;
  }

  @Override
  public Bundle queryPurchases(int apiVersion, String packageName, String type, Bundle params) {
    Bundle reply = reply(0, "");
    reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
    return reply;
  }

  @Override public void zzm(Bundle params, Callback callback) { callback.onResult(billingConfig()); }

  @Override
  public void zzn(int apiVersion, String packageName, Bundle params, Callback callback) {
    callback.onResult(unpaid());
  }

  @Override
  public void zzo(int apiVersion, String packageName, Bundle params, Callback callback) {
    callback.onResult(billingConfig());
  }

  @Override
  public void zzr(int apiVersion, String packageName, Bundle params, Callback callback) {
    callback.onResult(alternativeOnly(params) ? reply(0, "") : notAlternative());
  }

  @Override
  public void zzt(int apiVersion, String packageName, Bundle params, Callback callback) {
    callback.onResult(unpaid());
  }
}
