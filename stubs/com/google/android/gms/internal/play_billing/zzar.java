// Stand-in for the Play billing library's service interface (the Play Store's in-app billing
// service), whose version this code was built with is not served. Only the calls the billing
// package makes; asInterface takes the service's local binder (the stand-in service is one).
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface zzar extends IInterface {
  String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

  /** Where the service sends a reply bundle. */
  interface Callback {
    void onResult(Bundle reply);
  }

  static zzar asInterface(IBinder binder) {
    return binder == null ? null : (zzar) binder.queryLocalInterface(DESCRIPTOR);
  }

  /** A buy intent for one SKU. */
  Bundle zzg(int apiVersion, String packageName, String sku, String type, String developerPayload,
      Bundle extras) throws RemoteException;

  /** Creates an alternative-billing-only token. */
  void zzk(int apiVersion, String packageName, Bundle params, Callback callback) throws RemoteException;

  /** The billing config, new API. */
  void zzm(Bundle params, Callback callback) throws RemoteException;

  /** Shows the alternative-billing-only dialog. */
  void zzn(int apiVersion, String packageName, Bundle params, Callback callback) throws RemoteException;

  /** The billing config. */
  void zzo(int apiVersion, String packageName, Bundle params, Callback callback) throws RemoteException;

  /** Whether alternative billing only is available. */
  void zzr(int apiVersion, String packageName, Bundle params, Callback callback) throws RemoteException;

  /** Consumes a purchase; the response code. */
  int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

  /** The purchases of a product type, as JSON under INAPP_PURCHASE_DATA_LIST. */
  Bundle queryPurchases(int apiVersion, String packageName, String type, Bundle params) throws RemoteException;

  /** Shows a service-hosted dialog for the given params. */
  void zzt(int apiVersion, String packageName, Bundle params, Callback callback) throws RemoteException;
}
