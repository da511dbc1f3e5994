package renrevik.common.basic.protocol.user

import kotlinx.serialization.Serializable

/**
 * The deleted mobile; an empty body would not decode.
 */
@Serializable
data class DeleteAccountReply(
    val mobile: String,
)
