/*
 * Runs one of three billing-service requests on a worker thread, picked by mode. Mode 0 fetches
 * the billing config, mode 1 creates an alternative-billing-only token, and any other value checks
 * alternative-billing-only availability. Each branch passes the same gates in order: the client
 * must be CONNECTED, must support the feature, and must have a non-null service read under
 * serviceLock. Failing a gate reports a fixed code. Otherwise the request goes to the service with
 * a callback object that delivers the result later, so call returns null. Exceptions from the
 * service call are reported rather than rethrown.
 */
package billing;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.zzar;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzes;
import com.google.android.gms.internal.play_billing.zzij;
import com.google.android.gms.internal.play_billing.zzim;
import com.google.android.gms.internal.play_billing.zzjd;
import com.google.android.gms.internal.play_billing.zzjf;
import com.google.android.gms.internal.play_billing.zzjs;

import connection.ConnectionState;
import io.flutter.plugins.inapppurchase.BillingResultCallback;
import util.BillingHelper;

import java.util.concurrent.Callable;

public final class BillingServiceCallable implements Callable {
   public final int mode;
   public final BillingClient billingClient;
   public final Object argument;

   public BillingServiceCallable(BillingClient billingClient, Object argument, int mode) {
      this.mode = mode;
      this.billingClient = billingClient;
      this.argument = argument;
   }

   @Override
   public final Object call() {
      switch (mode) {
         case 0: {
            // Fetches the billing config
            BillingClient client = this.billingClient;
            // The cast runs before the try, so a non-callback argument throws ClassCastException
            // out of call instead of being reported.
            BillingResultCallback callback = (BillingResultCallback) argument;
            try {
               // Unlike modes 1 and 2, the first two gates here record the failure with
               // sendConfirmationResult using 13 and then invoke the callback directly. The
               // callback gets the failing BillingResult and a null second argument.
               if (!client.isInState(ConnectionState.CONNECTED)) {
                  zzc.zzn("BillingClient", "Service disconnected.");
                  zzjs reason = zzjs.SERVICE_CONNECTION_NOT_READY;
                  BillingResult result = BillingResponseCodes.SERVICE_UNAVAILABLE;
                  client.sendConfirmationResult(13, reason, result);
                  callback.onResult(result, null);
               } else if (!client.supportsBillingConfig) {
                  zzc.zzn("BillingClient", "Current client doesn't support get billing config.");
                  zzjs reason = zzjs.GET_BILLING_CONFIG_NOT_SUPPORTED;
                  BillingResult result = BillingResponseCodes.BILLING_CONFIG_UNSUPPORTED;
                  client.sendConfirmationResult(13, reason, result);
                  callback.onResult(result, null);
               } else {
                  zzar service;
                  synchronized (client.serviceLock) {
                     service = client.service;
                  }
                  if (service == null) {
                     client.sendBillingConfigResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SERVICE_RESET_TO_NULL, null);
                  } else if (ConnectionState.newApiEnabled && client.supportsNewApi) {
                     String version = client.libraryVersion;
                     zzes clientInfo = BillingHelper.createClientInfo(client.context);
                     zzij paramsBuilder = zzim.zza();
                     zzjd versionBuilder = zzjf.zza();
                     versionBuilder.zza(version);
                     // Each map value is built with a fresh zzjd builder and finished with zzi.
                     // The keys are PLAY_BILLING_LIBRARY_VERSION for client.libraryVersion and
                     // CALLING_PACKAGE for the app's package name.
                     paramsBuilder.zza("PLAY_BILLING_LIBRARY_VERSION", (zzjf) versionBuilder.zzi());
                     zzjd packageBuilder = zzjf.zza();
                     packageBuilder.zza(client.context.getPackageName());
                     paramsBuilder.zza("CALLING_PACKAGE", (zzjf) packageBuilder.zzi());
                     Bundle params = BillingHelper.buildParams(clientInfo, (zzim) paramsBuilder.zzi());
                     if (!TextUtils.isEmpty(null)) {
                        params.putString("accountName", null);
                     }
                     // ProductDetailsCallback carries the caller's callback together with the
                     // client's listener and errorListener, so the response can reach all three.
                     service.zzm(params, new ProductDetailsCallback(callback, client.listener, client.errorListener));
                  } else {
                     String packageName = client.context.getPackageName();
                     String deviceType = client.sdkVersion;
                     long flags = client.flags;
                     Bundle params = new Bundle();
                     // This path writes the literal "9.1.0" together with sdkVersion and flags,
                     // while the other path uses client.libraryVersion.
                     zzc.zzc(params, "9.1.0", deviceType, flags);
                     if (!TextUtils.isEmpty(null)) {
                        params.putString("accountName", null);
                     }
                     service.zzo(18, packageName, params, new BillingConfigCallback(callback, client.listener, client.errorListener));
                  }
               }
            } catch (DeadObjectException e) {
               // A dead binder maps to SERVICE_UNAVAILABLE and any other exception to ERROR. Both
               // use the GET_BILLING_CONFIG_SERVICE_CALL_EXCEPTION reason, and the exception is
               // passed along.
               client.sendBillingConfigResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.GET_BILLING_CONFIG_SERVICE_CALL_EXCEPTION, e);
            } catch (Exception e) {
               client.sendBillingConfigResult(callback, BillingResponseCodes.ERROR, zzjs.GET_BILLING_CONFIG_SERVICE_CALL_EXCEPTION, e);
            }
            return null;
         }
         case 1: {
            // Creates an alternative-billing-only token
            BillingClient client = this.billingClient;
            BillingResultCallback callback = (BillingResultCallback) argument;
            try {
               // The not-connected case reports through sendAlternativeResult without logging. The
               // unsupported case below logs before reporting.
               if (!client.isInState(ConnectionState.CONNECTED)) {
                  client.sendAlternativeResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SERVICE_CONNECTION_NOT_READY, null);
               } else if (!client.supportsAlternativeOnly) {
                  zzc.zzn("BillingClient", "Current client doesn't support alternative billing only.");
                  client.sendAlternativeResult(callback, BillingResponseCodes.ALTERNATIVE_BILLING_UNSUPPORTED, zzjs.ALTERNATIVE_BILLING_ONLY_NOT_SUPPORTED, null);
               } else {
                  zzar service;
                  synchronized (client.serviceLock) {
                     service = client.service;
                  }
                  if (service == null) {
                     client.sendAlternativeResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SERVICE_RESET_TO_NULL, null);
                  } else {
                     // The service is called with version 21, the package name, and a Bundle that
                     // zzc.zzh builds from libraryVersion, sdkVersion and flags.
                     // AlternativeTokenCallback later reports the outcome to the callback and the
                     // client's listeners.
                     service.zzk(21, client.context.getPackageName(), zzc.zzh(client.libraryVersion, client.sdkVersion, client.flags),
                           new AlternativeTokenCallback(callback, client.listener, client.errorListener));
                  }
               }
            } catch (DeadObjectException e) {
               // The failure split matches mode 0: SERVICE_UNAVAILABLE for a dead binder and ERROR
               // otherwise, tagged with the token-creation reason.
               client.sendAlternativeResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.CREATE_ALTERNATIVE_BILLING_ONLY_TOKEN_SERVICE_CALL_EXCEPTION, e);
            } catch (Exception e) {
               client.sendAlternativeResult(callback, BillingResponseCodes.ERROR, zzjs.CREATE_ALTERNATIVE_BILLING_ONLY_TOKEN_SERVICE_CALL_EXCEPTION, e);
            }
            return null;
         }
         default: {
            // Checks whether alternative billing only is available
            BillingClient client = this.billingClient;
            BillingResultCallback callback = (BillingResultCallback) argument;
            try {
               if (!client.isInState(ConnectionState.CONNECTED)) {
                  client.sendAvailabilityResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SERVICE_CONNECTION_NOT_READY, null);
               } else if (!client.supportsAlternativeOnly) {
                  zzc.zzn("BillingClient", "Current client doesn't support alternative billing only.");
                  client.sendAvailabilityResult(callback, BillingResponseCodes.ALTERNATIVE_BILLING_UNSUPPORTED, zzjs.ALTERNATIVE_BILLING_ONLY_NOT_SUPPORTED, null);
               } else {
                  zzar service;
                  synchronized (client.serviceLock) {
                     service = client.service;
                  }
                  if (service == null) {
                     client.sendAvailabilityResult(callback, BillingResponseCodes.SERVICE_UNAVAILABLE, zzjs.SERVICE_RESET_TO_NULL, null);
                  } else {
                     // The service is called with the same version 21 and zzc.zzh Bundle as mode
                     // 1, but through zzr with an AlternativeAvailabilityCallback.
                     service.zzr(21, client.context.getPackageName(), zzc.zzh(client.libraryVersion, client.sdkVersion, client.flags),
                           new AlternativeAvailabilityCallback(callback, client.listener, client.errorListener));
                  }
               }
            } catch (Exception e) {
               // A single catch makes the same split as the other branches by testing instanceof.
               // A DeadObjectException gives SERVICE_UNAVAILABLE, and anything else gives ERROR.
               client.sendAvailabilityResult(callback, e instanceof DeadObjectException ? BillingResponseCodes.SERVICE_UNAVAILABLE : BillingResponseCodes.ERROR,
                     zzjs.IS_ALTERNATIVE_BILLING_ONLY_AVAILABLE_SERVICE_CALL_EXCEPTION, e);
            }
            return null;
         }
      }
   }
}
