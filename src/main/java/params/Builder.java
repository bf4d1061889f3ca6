/*
 * Purchase params being built: the product's details and its id, read by ResultPair.
 */
package params;

public final class Builder {
   public Object productDetails;
   public Object productId;
}
