/*
 * Serializable order-creation request; kotlinx.serialization encodes its four fields, including a
 * Market value, under their property names.
 */
package renrevik.common.basic.protocol.payment

import kotlinx.serialization.Serializable
import renrevik.common.basic.constants.Market

@Serializable
data class CreateOrderRequest(
    val packageName: String,
    val market: Market,
    val uniquely: String,
    val productId: Int,
)
