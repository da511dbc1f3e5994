package renrevik.common.basic.protocol.user

import kotlinx.serialization.Serializable

/**
 * Whether the account is a VIP.
 */
@Serializable
data class LoginReply(
    val vip: Boolean,
)
