/*
 * Serializable reply that carries only the sign string for an Alipay order.
 */
package renrevik.common.basic.protocol.payment

import kotlinx.serialization.Serializable

@Serializable
data class AlipayCreateOrderReply(val sign: String)
