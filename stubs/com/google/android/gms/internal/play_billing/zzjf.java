// Stand-in for the Play billing library's string value message (not served in the version this
// code uses); zza() starts its builder.
package com.google.android.gms.internal.play_billing;

public final class zzjf {
  public final String value;

  zzjf(String value) {
    this.value = value;
  }

  public static zzjd zza() {
    return new zzjd();
  }
}
