/*
 * A product's details as a params Builder holds them; ResultPair only carries one.
 */
package billing;

public final class ProductDetails {
}
