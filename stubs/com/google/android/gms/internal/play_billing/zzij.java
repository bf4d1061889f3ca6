// Stand-in for the Play billing library's request params builder (not served in the version this
// code uses).
package com.google.android.gms.internal.play_billing;

import java.util.LinkedHashMap;
import java.util.Map;

public final class zzij {
  private final Map<String, zzjf> values = new LinkedHashMap<>();

  public void zza(String key, zzjf value) {
    values.put(key, value);
  }

  /** Builds the zzim. */
  public Object zzi() {
    return new zzim(values);
  }
}
