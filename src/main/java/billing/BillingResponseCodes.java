/*
 * The fixed results the billing client reports without asking the service.
 */
package billing;

public final class BillingResponseCodes {
   /**
    * Code 0 is what BillingClient.deliver and BillingTasks compare against; any other code counts
    * as a failure.
    */
   public static final BillingResult OK = new BillingResult(0, "");
   public static final BillingResult SERVICE_UNAVAILABLE = new BillingResult(-1, "Billing service is not connected.");
   public static final BillingResult BILLING_UNAVAILABLE = new BillingResult(3, "Billing service could not be bound.");
   public static final BillingResult TIMED_OUT = new BillingResult(-3, "Billing service did not answer in time.");
   public static final BillingResult ERROR = new BillingResult(6, "Billing service call failed.");
   /**
    * Both unsupported results share code -2, so only their debug messages tell them apart.
    */
   public static final BillingResult BILLING_CONFIG_UNSUPPORTED = new BillingResult(-2, "This client does not support the billing config.");
   public static final BillingResult ALTERNATIVE_BILLING_UNSUPPORTED = new BillingResult(-2, "This client does not support alternative billing only.");

   /**
    * No instances are made; the class only holds these shared results.
    */
   private BillingResponseCodes() {
   }
}
