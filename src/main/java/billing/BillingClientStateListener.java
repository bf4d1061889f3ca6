/*
 * Callback notified when billing setup finishes or the service connection drops.
 */
package billing;

public interface BillingClientStateListener {
   void onBillingServiceDisconnected();

   void onBillingSetupFinished(BillingResult result);
}
