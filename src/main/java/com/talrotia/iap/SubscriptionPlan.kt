/*
 * Parcelable record pairing a product ID with its purchase's order ID and token.
 */
package com.talrotia.iap

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubscriptionPlan(
    private val productID: String,
    private val orderID: String?,
    private val purchaseToken: String?
):Parcelable
