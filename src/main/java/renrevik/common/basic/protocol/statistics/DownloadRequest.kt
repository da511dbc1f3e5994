/*
 * Body of the install statistic post: the app and the market it was built for.
 */
package renrevik.common.basic.protocol.statistics

import kotlinx.serialization.Serializable
import renrevik.common.basic.constants.Market

@Serializable
data class DownloadRequest(
    val packageName: String,
    val market: Market,
)
