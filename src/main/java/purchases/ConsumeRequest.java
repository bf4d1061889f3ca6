/*
 * One purchase to consume: its token, and the result once the service answered.
 */
package purchases;

import billing.BillingResult;

public final class ConsumeRequest {
    public final String token;
    public volatile BillingResult result;

    public ConsumeRequest(String token) {
        this.token = token;
    }
}
