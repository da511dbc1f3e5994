/*
 * Serializable request of package name, Market and integer version; Market must itself be
 * serializable.
 */
package renrevik.common.basic.protocol.app

import kotlinx.serialization.Serializable
import renrevik.common.basic.constants.Market

@Serializable
data class AppControlRequest(
    val packageName: String,
    val market: Market,
    val version: Int
)
