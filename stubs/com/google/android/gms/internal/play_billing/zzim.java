// Stand-in for the Play billing library's request params message (not served in the version this
// code uses): named string values; zza() starts its builder.
package com.google.android.gms.internal.play_billing;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class zzim {
  public final Map<String, zzjf> values;

  zzim(Map<String, zzjf> values) {
    this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
  }

  public static zzij zza() {
    return new zzij();
  }
}
