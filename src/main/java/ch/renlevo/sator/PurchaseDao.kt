/*
 * Records purchases and checks whether one exists for a SKU name. Inserting the same SKU again
 * replaces its row, so each name is stored once.
 */
package ch.renlevo.sator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PurchaseDao {

    @Query("SELECT EXISTS(SELECT 1 FROM PurchaseEntry WHERE sku_name = :skuName)")
    fun boughtFullVersion(skuName: String): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(purchaseEntry: PurchaseEntry)
}
