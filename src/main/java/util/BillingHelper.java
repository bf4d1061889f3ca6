/*
 * Builds the billing service's request params: the client info of the calling app and the named
 * string values of a params message.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.internal.play_billing.zzes;
import com.google.android.gms.internal.play_billing.zzim;
import com.google.android.gms.internal.play_billing.zzjf;

import java.util.Map;

public final class BillingHelper {
   private BillingHelper() {
   }

   public static zzes createClientInfo(Context context) {
      return new zzes(context.getPackageName(), Build.VERSION.SDK_INT);
   }

   public static Bundle buildParams(zzes clientInfo, zzim params) {
      Bundle bundle = new Bundle();
      bundle.putString("clientPackageName", clientInfo.packageName);
      bundle.putInt("clientSdkInt", clientInfo.sdkInt);
      for (Map.Entry<String, zzjf> entry : params.values.entrySet()) {
         bundle.putString(entry.getKey(), entry.getValue().value);
      }
      return bundle;
   }
}
