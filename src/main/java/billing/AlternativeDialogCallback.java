/*
 * Takes the service's reply to a dialog request and sends its response code to the listener. The
 * activity is held weakly, for the dialog the reply concerns.
 */
package billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.android.gms.internal.play_billing.zzar;

import java.lang.ref.WeakReference;

public class AlternativeDialogCallback implements zzar.Callback {
   private final WeakReference<Activity> activity;
   private final ResultReceiver listener;

   public AlternativeDialogCallback(WeakReference<Activity> activity, DialogResultListener listener) {
      this.activity = activity;
      this.listener = listener;
   }

   @Override
   public void onResult(Bundle reply) {
      listener.send(BillingResult.fromReply(reply).responseCode, reply);
   }
}
