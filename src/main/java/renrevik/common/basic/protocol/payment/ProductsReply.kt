/*
 * Defines a kotlinx-serializable reply that wraps a list of products in one value field.
 */
package renrevik.common.basic.protocol.payment

import kotlinx.serialization.Serializable
import renrevik.common.basic.constants.VipType

@Serializable
data class ProductsReply(
    val value: List<Product>
) {
    /**
     * Each product carries its VIP type plus an actual and an original price as floats.
     */
    @Serializable
    data class Product(
        val id: Int,
        val name: String,
        val description: String,
        val vipType: VipType,
        val actualPrice: Float,
        val originPrice: Float
    )
}
