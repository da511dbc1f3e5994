package renrevik.common.basic.protocol.feedback

import kotlinx.serialization.Serializable

/**
 * The number the server gave the feedback; an empty body would not decode.
 */
@Serializable
data class FeedbackReply(
    val id: Int,
)
