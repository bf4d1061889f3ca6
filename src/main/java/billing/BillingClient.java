/*
 * Connects to the Play Store's billing service and holds what the billing callables read: the
 * service (under serviceLock), the connection state, the library version, device type and feature
 * flags sent with each request, and which features this client supports (from those flags). Its
 * callables run on executor. listener hears every result the client reports; errorListener hears
 * each failure with its reason. The send* methods report a failure that no service reply carries.
 */
package billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.internal.play_billing.zzar;
import com.google.android.gms.internal.play_billing.zzjs;

import callbacks.ReportCallback;
import connection.ConnectionState;
import io.flutter.plugins.inapppurchase.BillingResultCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BillingClient {
   public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
   public static final String PLAY_STORE_PACKAGE = "com.android.vending";
   public static final long FLAG_BILLING_CONFIG = 1L;
   public static final long FLAG_NEW_API = 2L;
   public static final long FLAG_ALTERNATIVE_BILLING_ONLY = 4L;

   public final Object serviceLock = new Object();
   public zzar service;
   public final Context context;
   public final String libraryVersion = "9.1.0";
   public final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
   public final long flags;
   public final boolean supportsBillingConfig;
   public final boolean supportsNewApi;
   public final boolean supportsAlternativeOnly;
   public final BillingResultCallback listener;
   public final ReportCallback errorListener;
   public final ExecutorService executor = Executors.newSingleThreadExecutor(new BillingThreadFactory(this));
   private volatile ConnectionState state = ConnectionState.DISCONNECTED;

   public BillingClient(Context context, long flags, BillingResultCallback listener, ReportCallback errorListener) {
      this.context = context.getApplicationContext();
      this.flags = flags;
      this.supportsBillingConfig = (flags & FLAG_BILLING_CONFIG) != 0;
      this.supportsNewApi = (flags & FLAG_NEW_API) != 0;
      this.supportsAlternativeOnly = (flags & FLAG_ALTERNATIVE_BILLING_ONLY) != 0;
      this.listener = listener;
      this.errorListener = errorListener;
   }

   public boolean isInState(ConnectionState expected) {
      return state == expected;
   }

   /** Binds the billing service; stateListener hears the setup result and later disconnects. */
   public void startConnection(BillingClientStateListener stateListener) {
      if (isInState(ConnectionState.CONNECTED)) {
         stateListener.onBillingSetupFinished(BillingResponseCodes.OK);
         return;
      }
      state = ConnectionState.CONNECTING;
      ServiceConnection connection = new ServiceConnection() {
         @Override
         public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (serviceLock) {
               service = zzar.asInterface(binder);
            }
            state = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(BillingResponseCodes.OK);
         }

         @Override
         public void onServiceDisconnected(ComponentName name) {
            synchronized (serviceLock) {
               service = null;
            }
            state = ConnectionState.DISCONNECTED;
            stateListener.onBillingServiceDisconnected();
         }
      };
      Intent intent = new Intent(BIND_ACTION).setPackage(PLAY_STORE_PACKAGE);
      if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
         state = ConnectionState.DISCONNECTED;
         stateListener.onBillingSetupFinished(BillingResponseCodes.BILLING_UNAVAILABLE);
      }
   }

   /** Hands result and value to the callback and the listener, and a failure to errorListener. */
   static void deliver(BillingResultCallback callback, BillingResultCallback listener, ReportCallback errorListener,
         String event, BillingResult result, Object value) {
      if (result.responseCode != BillingResponseCodes.OK.responseCode && errorListener != null) {
         errorListener.report(event, result.toString());
      }
      if (listener != null) listener.onResult(result, value);
      if (callback != null) callback.onResult(result, value);
   }

   private static String event(zzjs reason, Exception failure) {
      return failure == null ? reason.name() : reason.name() + " (" + ExceptionUtil.describe(failure) + ")";
   }

   /** Records a failure of the request of the given type; no caller callback takes it. */
   public void sendConfirmationResult(int type, zzjs reason, BillingResult result) {
      deliver(null, listener, errorListener, "request " + type + ": " + reason.name(), result, null);
   }

   public void sendBillingConfigResult(BillingResultCallback callback, BillingResult result, zzjs reason, Exception failure) {
      deliver(callback, listener, errorListener, event(reason, failure), result, null);
   }

   public void sendAlternativeResult(BillingResultCallback callback, BillingResult result, zzjs reason, Exception failure) {
      deliver(callback, listener, errorListener, event(reason, failure), result, null);
   }

   public void sendAvailabilityResult(BillingResultCallback callback, BillingResult result, zzjs reason, Exception failure) {
      deliver(callback, listener, errorListener, event(reason, failure), result, null);
   }

   public void sendDialogResult(BillingResultCallback callback, BillingResult result, zzjs reason, Exception failure) {
      deliver(callback, listener, errorListener, event(reason, failure), result, null);
   }

   /** A plain response code, for the service dialog that reports no BillingResult. */
   public void sendResponseCode(int responseCode, zzjs reason, Exception failure) {
      deliver(null, listener, errorListener, event(reason, failure), new BillingResult(responseCode, reason.name()), null);
   }
}
