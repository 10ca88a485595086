/*
 * Checks and buys the app's single full-version in-app product through the Play Billing client,
 * and copies owned purchases into the local database. showPurchaseDialog connects, looks up
 * product details for the full-version SKU and launches the purchase flow. A successful purchase
 * update passes control to queryPurchases. queryPurchases connects again, stores each purchased
 * product, reinitialises the puzzle collection, acknowledges unacknowledged purchases and then
 * runs the caller's callback. hasFullVersion only reads the database, so it turns true once
 * queryPurchases has stored the entry. Both paths pick the SKU through fullVersionSkuName.
 */
package ch.renlevo.sator

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams

/**
 * Calls runnable once the ownership check is over. It runs at once when the database already
 * records the full version, otherwise after setup finishes (whatever the response code) or after
 * the service disconnects, so callers go on even when Play cannot be reached.
 */
fun queryPurchases(context: Context, runnable: () -> Unit) {
  if (hasFullVersion(context)) {
    runnable()
    return
  }
  val client = BillingClient.newBuilder(context)
      .setListener { _, _ ->
        Log.e("Billing", "Unexpected call to BillingClient listener.")
      }
      .enablePendingPurchases().build()
  client.startConnection(object : BillingClientStateListener {
    override fun onBillingServiceDisconnected() {
      Toast.makeText(
          context,
          "Play Services could not be reached. Restart application and check network connection if experiencing issues.",
          Toast.LENGTH_LONG).show()
      runnable()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
      if (billingResult.responseCode == BillingResponseCode.OK) {
        // Only entries in the PURCHASED state are stored; pending ones are skipped until a later
        // call finds them completed.
        val result = client.queryPurchases(BillingClient.SkuType.INAPP)
        for (purchase in result.purchasesList) {
          if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val db = appDatabase(context)
            db.purchaseDao().insert(PurchaseEntry(purchase.sku))
            // Runs after the insert, so the collection is initialised with the purchase already in
            // the database.
            puzzleCollection(context).initialize(context)
            // An acknowledgement is sent only for purchases not yet acknowledged; the listener
            // shows a toast when the call completes.
            if (!purchase.isAcknowledged) {
              val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                  .setPurchaseToken(purchase.purchaseToken)
                  .build()
              client.acknowledgePurchase(
                  acknowledgePurchaseParams,
                  AcknowledgePurchaseResponseListener {
                    Toast.makeText(context, "Purchase acknowledged.", Toast.LENGTH_SHORT)
                        .show()
                  })
            }
          }
        }
      } else {
        Log.i("Billing", "Received response code: ${billingResult.responseCode}")
      }
      runnable()
    }
  })
}

fun showPurchaseDialog(activity: Activity, handler: () -> Unit) {
  // Both clients and the follow-up queryPurchases call use this context. The activity itself is
  // needed only to launch the billing flow.
  val context = activity.baseContext
  val client = BillingClient.newBuilder(context)
      .setListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
          // A completed purchase reuses queryPurchases to store and acknowledge it, and handler
          // runs when that finishes: buy, update OK, new connection, insert, handler.
          queryPurchases(context, handler)
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
          Log.i("Billing", "User canceled transaction.")
        } else {
          Log.e("Billing", "Unexpected response: ${billingResult.responseCode}")
        }
      }
      .enablePendingPurchases().build()

  client.startConnection(object : BillingClientStateListener {
    // Unlike in queryPurchases, a disconnect here does not call handler.
    override fun onBillingServiceDisconnected() {
      Toast.makeText(
          context,
          "Play Services could not be reached. Restart application and check network connection if experiencing issues.",
          Toast.LENGTH_LONG).show()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
      if (billingResult.responseCode == BillingResponseCode.OK) {
        val skuList = ArrayList<String>()
        skuList.add(fullVersionSkuName(context))
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        client.querySkuDetailsAsync(params.build()) { result, skuDetailsList ->
          if (result.responseCode == BillingResponseCode.OK && skuDetailsList != null) {
            Log.i("Billing", "Received sku details: ${skuDetailsList.size}")
            for (skuDetails in skuDetailsList) {
              if (fullVersionSkuName(context) == skuDetails.sku) {
                val purchaseParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                val response: BillingResult =
                    client.launchBillingFlow(activity, purchaseParams)
                val responseCode = response.responseCode
                if (responseCode != BillingResponseCode.OK) {
                  Toast.makeText(
                      context,
                      "Error receiving billing options (code: $responseCode)" +
                          ": ${response.debugMessage}",
                      Toast.LENGTH_LONG)
                      .show()
                }
                // Stops after the first matching SKU so that only one billing flow is launched.
                break
              }
            }
          } else {
            Log.i("Billing", "Received response code: ${result.responseCode}")
          }
        }
      } else {
        Log.i("Billing", "Received response code: ${billingResult.responseCode}")
      }
    }
  })
}

fun hasFullVersion(context: Context): Boolean {
  val db = appDatabase(context)
  return db.purchaseDao().boughtFullVersion(fullVersionSkuName(context))
}

fun fullVersionSkuName(context: Context): String {
  // Debug builds use a separate product ID and every other build type uses the release one;
  // hasFullVersion checks the same name.
  return if (BuildConfig.BUILD_TYPE == "debug") {
    context.getString(R.string.fullVersionSkuNameDebug)
  } else {
    context.getString(R.string.fullVersionSkuName)
  }
}
