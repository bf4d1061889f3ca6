/*
 * One billing answer: a response code (0 is OK) and a debug message. fromReply reads both from a
 * billing service reply bundle.
 */
package billing;

import android.os.Bundle;

public final class BillingResult {
   public static final String RESPONSE_CODE = "RESPONSE_CODE";
   public static final String DEBUG_MESSAGE = "DEBUG_MESSAGE";

   public final int responseCode;
   public final String debugMessage;

   public BillingResult(int responseCode, String debugMessage) {
      this.responseCode = responseCode;
      this.debugMessage = debugMessage;
   }

   /** A reply without a response code counts as an error. */
   public static BillingResult fromReply(Bundle reply) {
      if (reply == null || !reply.containsKey(RESPONSE_CODE)) return BillingResponseCodes.ERROR;
      return new BillingResult(reply.getInt(RESPONSE_CODE), reply.getString(DEBUG_MESSAGE, ""));
   }

   @Override
   public String toString() {
      return "Response code: " + responseCode + ", Debug message: " + debugMessage;
   }
}
