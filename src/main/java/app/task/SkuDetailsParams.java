/*
 * SKU query params; BillingFlowParams only holds them.
 */
package app.task;

public final class SkuDetailsParams {
}
