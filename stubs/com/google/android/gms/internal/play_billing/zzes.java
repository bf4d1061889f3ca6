// Stand-in for the Play billing library's client info message (not served in the version this
// code uses): the calling app's package and the device's SDK level.
package com.google.android.gms.internal.play_billing;

public final class zzes {
  public final String packageName;
  public final int sdkInt;

  public zzes(String packageName, int sdkInt) {
    this.packageName = packageName;
    this.sdkInt = sdkInt;
  }
}
