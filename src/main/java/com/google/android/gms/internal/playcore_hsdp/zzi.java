/*
 * Memoizes a supplier. The first zza call runs the delegate once under the zza lock, stores its
 * result in zzc and drops the delegate. Later calls see the null delegate and return the cached
 * value without locking.
 */
package com.google.android.gms.internal.playcore_hsdp;

final class zzi implements zzg {
    private final zzk zza = new zzk();
    private volatile zzg zzb;
    private Object zzc;

    public zzi(zzg delegate) {
        this.zzb = delegate;
    }

    @Override
    public final String toString() {
        Object delegate = this.zzb;

        if (delegate == null) {
            delegate = "<supplier that returned " + this.zzc + ">";
        }

        return "Suppliers.memoize(" + delegate.toString() + ")";
    }

    @Override
    public final Object zza() {
        if (this.zzb != null) {
            synchronized (this.zza) {
                if (this.zzb != null) {
                    Object value = this.zzb.zza();
                    this.zzc = value;
                    // Clearing the volatile zzb after writing zzc publishes the cached value to
                    // other threads. It also makes toString show the stored result instead of the
                    // delegate.
                    this.zzb = null;
                    return value;
                }
            }
        }

        return this.zzc;
    }
}
