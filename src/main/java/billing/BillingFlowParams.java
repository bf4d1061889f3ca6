/*
 * Mutable holder of purchase-flow settings: an enabled flag, account and profile ids, SKU details
 * params, product params and a raw SKU list.
 */
package billing;

import app.task.SkuDetailsParams;

import com.google.android.gms.internal.play_billing.zzca;

import java.util.ArrayList;

public final class BillingFlowParams {
   public boolean enabled;
   public String accountId;
   public String profileId;
   public SkuDetailsParams skuDetailsParams;
   public zzca productParams;
   public ArrayList skusList;
}
