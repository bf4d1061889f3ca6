// Stand-in for Play Core's lock object (Play Core is not served).
package com.google.android.gms.internal.playcore_hsdp;

final class zzk {
}
