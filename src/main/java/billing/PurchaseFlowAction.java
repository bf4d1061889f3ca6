/*
 * Declares seven purchase-flow actions as plain constants with no extra state.
 */
package billing;

public enum PurchaseFlowAction {
   CANCEL,
   RESTORE,
   PAUSE,
   RESUME,
   FIX_PAYMENT,
   CONFIRM_PRICE_CHANGE,
   CONFIRM_PRICE_STEP_UP
}
