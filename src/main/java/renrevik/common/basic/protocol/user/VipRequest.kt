/*
 * Asks about VIP by the app and the device id alone, with no mobile.
 */
package renrevik.common.basic.protocol.user

import kotlinx.serialization.Serializable

@Serializable
data class VipRequest(
    val packageName: String,
    val uniquely: String,
)
