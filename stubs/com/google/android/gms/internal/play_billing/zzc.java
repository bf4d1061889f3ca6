// Stand-in for the Play billing library's helpers (not served in the version this code uses):
// logging and the request and failure bundles the billing package builds.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

import billing.BillingResult;

public final class zzc {
  public static final String LIBRARY_VERSION = "playBillingLibraryVersion";
  public static final String DEVICE_TYPE = "deviceType";
  public static final String FLAGS = "flags";
  public static final String FAILURE_REASON = "failureReason";

  private zzc() {}

  public static void zzn(String tag, String message) {
    Log.w(tag, message);
  }

  /** Request params: library version, device type and the client's flags. */
  public static void zzc(Bundle params, String libraryVersion, String deviceType, long flags) {
    params.putString(LIBRARY_VERSION, libraryVersion);
    params.putString(DEVICE_TYPE, deviceType);
    params.putLong(FLAGS, flags);
  }

  public static Bundle zzh(String libraryVersion, String deviceType, long flags) {
    Bundle params = new Bundle();
    zzc(params, libraryVersion, deviceType, flags);
    return params;
  }

  /** A reply bundle that carries a failure and its reason. */
  public static Bundle zzd(BillingResult result, zzjs reason) {
    Bundle reply = new Bundle();
    reply.putInt(BillingResult.RESPONSE_CODE, result.responseCode);
    reply.putString(BillingResult.DEBUG_MESSAGE, result.debugMessage);
    reply.putString(FAILURE_REASON, reason.name());
    return reply;
  }

  public static Bundle zze(BillingResult result, zzjs reason, String detail) {
    Bundle reply = zzd(result, reason);
    reply.putString(BillingResult.DEBUG_MESSAGE, result.debugMessage + " " + detail);
    return reply;
  }
}
