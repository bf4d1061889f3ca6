/*
 * A purchase query: the product type to list ("inapp" or "subs").
 */
package billing;

public final class QueryRequest {
   public final String productType;

   public QueryRequest(String productType) {
      this.productType = productType;
   }
}
