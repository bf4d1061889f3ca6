/*
 * Takes the service's reply to a service-hosted dialog; it reads as AlternativeDialogCallback.
 */
package billing;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ServiceDialogCallback extends AlternativeDialogCallback {
   public ServiceDialogCallback(WeakReference<Activity> activity, ServiceDialogListener listener) {
      super(activity, listener);
   }
}
