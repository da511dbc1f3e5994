/*
 * Serializable request that carries only a package name.
 */
package renrevik.common.basic.protocol.payment

import kotlinx.serialization.Serializable

@Serializable
data class ProductsRequest(
    val packageName: String
)
