package renrevik.common.basic.protocol.feedback

import kotlinx.serialization.Serializable

/**
 * The number the server gave the report; an empty body would not decode.
 */
@Serializable
data class ReportReply(
    val id: Int,
)
