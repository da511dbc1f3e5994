package renrevik.common.basic.protocol.statistics

import kotlinx.serialization.Serializable

/**
 * How many installs the server has counted for the package; an empty body would not decode.
 */
@Serializable
data class DownloadReply(
    val count: Int,
)
