/*
 * Stand-in for the Play Billing library (com.android.billingclient.api, 3.x API), which no
 * registry here serves. It holds only the types and members that Billing.kt calls and answers as
 * a store where nothing is bought: the connection is set up, the purchase query finds no
 * purchase, SKU details come back for the SKUs asked for, and the billing flow is unavailable.
 * Listeners are called back on the caller's thread.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor() {

  object BillingResponseCode {
    const val OK = 0
    const val USER_CANCELED = 1
    const val BILLING_UNAVAILABLE = 3
  }

  object SkuType {
    const val INAPP = "inapp"
  }

  /** No purchase ever completes here, so the purchase listener is never called and not kept. */
  class Builder internal constructor() {
    fun setListener(listener: PurchasesUpdatedListener): Builder = this

    fun enablePendingPurchases(): Builder = this

    fun build(): BillingClient = BillingClient()
  }

  fun startConnection(listener: BillingClientStateListener) {
    listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
  }

  fun queryPurchases(skuType: String): Purchase.PurchasesResult =
      Purchase.PurchasesResult(emptyList())

  fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
    listener.onSkuDetailsResponse(
        BillingResult(BillingResponseCode.OK), params.skusList.map { SkuDetails(it) })
  }

  fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult =
      BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available in this build.")

  fun acknowledgePurchase(
      params: AcknowledgePurchaseParams,
      listener: AcknowledgePurchaseResponseListener
  ) {
    listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
  }

  companion object {
    fun newBuilder(context: Context): Builder = Builder()
  }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

fun interface PurchasesUpdatedListener {
  fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
  fun onBillingSetupFinished(billingResult: BillingResult)

  fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
  fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
  fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class Purchase(
    val sku: String,
    val purchaseState: Int,
    val purchaseToken: String,
    val isAcknowledged: Boolean
) {
  object PurchaseState {
    const val PURCHASED = 1
  }

  class PurchasesResult(val purchasesList: List<Purchase>)
}

class SkuDetails(val sku: String)

class SkuDetailsParams private constructor() {
  var skusList: List<String> = emptyList()
    private set
  fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }

  /** Only in-app products are sold, so the type is not kept. */
  fun setType(type: String) = this

  fun build() = this

  companion object {
    fun newBuilder() = SkuDetailsParams()
  }
}

/** The flow is unavailable here, so the SKU it would sell is not kept. */
class BillingFlowParams private constructor() {
  fun setSkuDetails(skuDetails: SkuDetails) = this

  fun build() = this

  companion object {
    fun newBuilder() = BillingFlowParams()
  }
}

/** Nothing is ever bought here, so no token is kept. */
class AcknowledgePurchaseParams private constructor() {
  fun setPurchaseToken(purchaseToken: String) = this

  fun build() = this

  companion object {
    fun newBuilder() = AcknowledgePurchaseParams()
  }
}
