/*
 * Defines a closed set of two customer-service channels, each pairing a WeChat Work
 * customer-service link with a QR-code drawable, with both using the default corpId.
 */
package renrevik.common.basic.tools

import androidx.annotation.DrawableRes
import renrevik.common.basic.R

sealed class CustomerServices(
    val corpId: String = "YOUR_CORP_ID",
    val url: String,
    @DrawableRes val qrcodeRes: Int,
) {
    data object General : CustomerServices(
        url = "https://work.weixin.qq.com/kfid/YOUR_GENERAL_KFID",
        qrcodeRes = R.drawable.customer_service_qrcode_general
    )

    data object Vip : CustomerServices(
        url = "https://work.weixin.qq.com/kfid/YOUR_VIP_KFID",
        qrcodeRes = R.drawable.customer_service_qrcode_vip
    )
}
