/*
 * Holds one country code, either parsed from a JSON string or given directly.
 */
package billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class CountryCode {
   public final String countryCode;

   public CountryCode(String s) throws JSONException {
      JSONObject json = new JSONObject(s);
      // optString yields an empty string, not null, when countryCode is absent. Malformed JSON
      // throws JSONException from the constructor.
      this.countryCode = json.optString("countryCode");
   }

   public CountryCode(String value, int unused) {
      this.countryCode = value;
   }
}
