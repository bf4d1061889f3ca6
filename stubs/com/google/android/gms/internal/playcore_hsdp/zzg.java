// Stand-in for Play Core's supplier type (Play Core is not served): something that gives a value.
package com.google.android.gms.internal.playcore_hsdp;

interface zzg {
    Object zza();
}
