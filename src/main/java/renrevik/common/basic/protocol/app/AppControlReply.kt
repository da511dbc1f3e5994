/*
 * Serializable reply carrying four independent boolean flags, encoded by kotlinx.serialization.
 */
package renrevik.common.basic.protocol.app

import kotlinx.serialization.Serializable

@Serializable
data class AppControlReply(
    val advertise: Boolean,
    val payment: Boolean,
    val trial: Boolean,
    val spare: Boolean
)
