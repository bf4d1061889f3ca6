/*
 * The billing client's query and consume steps, run by TaskRunner. A query asks the service for
 * the purchases of a product type and hands the listener the result and their JSON. A consume
 * asks the service to consume the request's token on the billing thread, keeps the result in the
 * request and posts its completion (TaskRunner kind 11) to the main thread, where the listener
 * hears it with the token. A client that is not connected, a reset service or a failing call
 * gives the codes the callables give, recorded as requests of type QUERY or CONSUME.
 */
package billing;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;

import app.task.TaskRunner;

import com.google.android.gms.internal.play_billing.zzar;
import com.google.android.gms.internal.play_billing.zzc;
import com.google.android.gms.internal.play_billing.zzjs;

import connection.ConnectionState;
import io.flutter.plugins.inapppurchase.QueryPurchasesListener;
import io.flutter.plugins.inapppurchase.ConsumeListener;
import purchases.ConsumeRequest;

import java.util.ArrayList;

public final class BillingTasks {
   /** Request types as the client records their failures; TaskRunner's consume timeout uses CONSUME. */
   public static final int CONSUME = 4;
   public static final int QUERY = 9;

   public final BillingClient client;
   public final Handler main;

   public BillingTasks(BillingClient client, Handler main) {
      this.client = client;
      this.main = main;
   }

   /** The service once the client is connected; otherwise null, with the failure recorded. */
   private zzar service(int type) {
      if (!client.isInState(ConnectionState.CONNECTED)) {
         client.sendConfirmationResult(type, zzjs.SERVICE_CONNECTION_NOT_READY, BillingResponseCodes.SERVICE_UNAVAILABLE);
         return null;
      }
      synchronized (client.serviceLock) {
         if (client.service == null) {
            client.sendConfirmationResult(type, zzjs.SERVICE_RESET_TO_NULL, BillingResponseCodes.SERVICE_UNAVAILABLE);
         }
         return client.service;
      }
   }

   private BillingResult failed(int type, Exception e) {
      BillingResult result = e instanceof DeadObjectException ? BillingResponseCodes.SERVICE_UNAVAILABLE : BillingResponseCodes.ERROR;
      client.sendConfirmationResult(type, zzjs.SERVICE_CALL_EXCEPTION, new BillingResult(result.responseCode, ExceptionUtil.describe(e)));
      return result;
   }

   public static void runQuery(BillingTasks tasks, QueryRequest request, QueryPurchasesListener listener) {
      BillingClient client = tasks.client;
      zzar service = tasks.service(QUERY);
      if (service == null) {
         listener.onQueryPurchasesResponse(BillingResponseCodes.SERVICE_UNAVAILABLE, new ArrayList<>());
         return;
      }
      try {
         Bundle reply = service.queryPurchases(9, client.context.getPackageName(), request.productType,
               zzc.zzh(client.libraryVersion, client.sdkVersion, client.flags));
         ArrayList<String> purchases = reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
         listener.onQueryPurchasesResponse(BillingResult.fromReply(reply), purchases == null ? new ArrayList<>() : purchases);
      } catch (Exception e) {
         listener.onQueryPurchasesResponse(tasks.failed(QUERY, e), new ArrayList<>());
      }
   }

   public static void startConsume(BillingTasks tasks, ConsumeRequest request, ConsumeListener listener) {
      zzar service = tasks.service(CONSUME);
      BillingResult result = BillingResponseCodes.SERVICE_UNAVAILABLE;
      if (service != null) {
         try {
            int code = service.consumePurchase(9, tasks.client.context.getPackageName(), request.token);
            result = code == BillingResponseCodes.OK.responseCode ? BillingResponseCodes.OK : new BillingResult(code, "Consume was refused.");
         } catch (Exception e) {
            result = tasks.failed(CONSUME, e);
         }
      }
      request.result = result;
      tasks.main.post(new TaskRunner(listener, tasks, request, 11));
   }

   public static void completeConsume(BillingTasks tasks, ConsumeRequest request, ConsumeListener listener) {
      listener.onConsumeResponse(request.result, request.token);
   }
}
