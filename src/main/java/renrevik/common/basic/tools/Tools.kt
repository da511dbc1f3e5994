/*
 * Small Context helpers: a short toast, app version lookups through the package manager, and
 * opening a WeChat customer-service chat for a CustomerServices entry.
 */
package renrevik.common.basic.tools

import android.content.Context
import android.os.Build
import android.widget.Toast
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Matches exactly 11 digits, starting with 1 and then 3–9. For example, 13812345678 matches but
 * 12812345678 does not.
 */
val phoneRegex = "^1[3-9]\\d{9}$".toRegex()

/**
 * Toast消息
 */
fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * 获取versionName
 */
val Context.versionName: String
    get() {
        return packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
    }

/**
 * 获取versionCode
 */
val Context.versionCode: Int
    get() {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // longVersionCode is a Long on API 28 and later, and toInt keeps only its low 32 bits.
            packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
        } else {
            packageManager.getPackageInfo(packageName, 0).versionCode
        }
    }

fun Context.wechatCustomerService(customer: CustomerServices, wechatAppId: String) {
    val api: IWXAPI = WXAPIFactory.createWXAPI(this, wechatAppId)
    val req = WXOpenCustomerServiceChat.Req()
    req.corpId = customer.corpId
    req.url = customer.url
    api.sendReq(req)
}
