package renrevik.common.basic.protocol.payment

import kotlinx.serialization.Serializable

/**
 * The fields of WeChat's PayReq, signed by the server.
 */
@Serializable
data class WechatCreateOrderReply(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonceStr: String,
    val timeStamp: String,
    val sign: String,
)
