/*
 * One Room row per purchased SKU name, kept unique by the primary key.
 */
package ch.renlevo.sator

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PurchaseEntry(
    @PrimaryKey val sku_name: String
)
