// Stand-in for the Play billing library's product params (not served in the version this code
// uses); BillingFlowParams only holds one.
package com.google.android.gms.internal.play_billing;

public final class zzca {}
