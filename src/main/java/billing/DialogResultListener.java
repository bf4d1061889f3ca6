/*
 * Receives a billing dialog's response code and hands it to the callback as a BillingResult.
 */
package billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import io.flutter.plugins.inapppurchase.BillingResultCallback;

public class DialogResultListener extends ResultReceiver {
   private final BillingResultCallback callback;

   public DialogResultListener(Handler handler, BillingResultCallback callback) {
      super(handler);
      this.callback = callback;
   }

   @Override
   protected void onReceiveResult(int resultCode, Bundle resultData) {
      String message = resultData == null ? "" : resultData.getString(BillingResult.DEBUG_MESSAGE, "");
      callback.onResult(new BillingResult(resultCode, message), null);
   }
}
