/*
 * Pairs a ProductDetails with a product id string read from a params Builder.
 */
package billing;

import params.Builder;

public final class ResultPair {
   public final ProductDetails first;
   public final String second;

   public ResultPair(Builder builder) {
      this.first = (ProductDetails) builder.productDetails;
      this.second = (String) builder.productId;
   }
}
