package renrevik.common.basic.protocol.user

import kotlinx.serialization.Serializable

/**
 * Whether the device is a VIP.
 */
@Serializable
data class VipReply(
    val vip: Boolean,
)
