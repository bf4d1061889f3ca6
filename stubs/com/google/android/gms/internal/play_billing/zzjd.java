// Stand-in for the Play billing library's string value builder (not served in the version this
// code uses).
package com.google.android.gms.internal.play_billing;

public final class zzjd {
  private String value = "";

  public void zza(String value) {
    this.value = value;
  }

  /** Builds the zzjf. */
  public Object zzi() {
    return new zzjf(value);
  }
}
