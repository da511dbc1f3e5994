/*
 * Holds one message string as a value that kotlinx.serialization can encode.
 */
package renrevik.common.basic.protocol

import kotlinx.serialization.Serializable

@Serializable
data class BadReply(
    val message: String
)
