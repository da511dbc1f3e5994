/*
 * Drives a payment screen by loading the product list, holding the chosen product and pay method,
 * and running one purchase through Alipay or WeChat. processStatus is the single output for the
 * UI: it is Processing while an order runs, Message for any failure text and Dismiss when the flow
 * ends. Both the loading and payment() launch in rememberScope. Until onRemembered has run that
 * scope is null, and payment() does nothing.
 */
package renrevik.common.basic.ui.payment.state

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.edit
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrevik.common.basic.constants.Market
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.datasource.uniquely
import renrevik.common.basic.protocol.payment.ProductsReply
import renrevik.common.basic.service.PaymentService
import renrevik.common.basic.service.client.serviceMessage
import renrevik.common.basic.tools.RememberScopeState
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

enum class PayMethod(val title: String) {
    Alipay("支付宝"),
    Wechat("微信"),
}

class PaymentState(private val context: Context, private val market: Market, private val navigateUp: () -> Unit) :
    RememberScopeState() {

    /**
     * Starts as Dismiss; payment() sets Processing and then replaces it with whatever the chosen
     * flow returns.
     */
    var processStatus by mutableStateOf<ProcessStatus>(ProcessStatus.Dismiss)

    var products by mutableStateOf(emptyList<ProductsReply.Product>())
    var product by mutableStateOf<ProductsReply.Product?>(null)
    var payMethod by mutableStateOf(PayMethod.Alipay)

    // The products load once the state is remembered; the first one is chosen.
    override fun onRemembered() {
        if (rememberScope != null) return
        super.onRemembered()
        rememberScope?.launch {
            try {
                // On failure products stays empty and product stays null, so payment() returns at
                // once until a product is set.
                products = PaymentService.products(context.packageName).value
                product = products.firstOrNull()
            } catch (e: Throwable) {
                processStatus = ProcessStatus.Message(e.serviceMessage)
            }
        }
    }

    /**
     * Orders the chosen product from the server, then hands the order to the chosen pay app. Only
     * a finished Alipay payment makes the user a VIP here (WeChat answers WechatPayEntryActivity);
     * every other outcome ends as a message.
     */
    fun payment() {
        // Without a chosen product nothing is ordered and processStatus is left as it was.
        val productId = product?.id ?: return
        rememberScope?.launch {
            processStatus = ProcessStatus.Processing
            // For example, a missing WeChat app comes back as a Message from wechat(), while a
            // thrown network error is turned into a Message through serviceMessage.
            processStatus = try {
                val uniquely = context.uniquely()
                when (payMethod) {
                    PayMethod.Alipay -> alipay(uniquely, productId)
                    PayMethod.Wechat -> wechat(uniquely, productId)
                }
            } catch (e: Throwable) {
                ProcessStatus.Message(e.serviceMessage)
            }
        }
    }

    private suspend fun alipay(uniquely: String, productId: Int): ProcessStatus {
        val reply = PaymentService.paymentAlipay(context.packageName, market, uniquely, productId)
        // payV2 blocks until Alipay (or its web page) answers, so it runs here on IO.
        val result = PayTask(context.activity).payV2(reply.sign, true)
        // Only resultStatus 9000 counts as paid; any other status shows Alipay's memo, or a fixed
        // fallback when the memo is missing or empty.
        if (result["resultStatus"] != "9000") {
            return ProcessStatus.Message(result["memo"].orEmpty().ifEmpty { "支付未完成" })
        }
        // The flag is written before leaving the screen, so any collector of the store, such as
        // MineState, sees the VIP change.
        context.basicDataStore.edit { it[PreferencesKeys.VIP] = true }
        // navigateUp is switched onto the main dispatcher because this coroutine may be running on
        // another thread.
        withContext(Dispatchers.Main) { navigateUp() }
        return ProcessStatus.Dismiss
    }

    private suspend fun wechat(uniquely: String, productId: Int): ProcessStatus {
        val reply = PaymentService.paymentWechat(context.packageName, market, uniquely, productId)
        val api = WXAPIFactory.createWXAPI(context, reply.appId)
        // This check runs after the server has created the order, so an order exists even when
        // WeChat is missing.
        if (!api.isWXAppInstalled) return ProcessStatus.Message("未安装微信，无法使用微信支付")
        api.registerApp(reply.appId)
        // Every field is copied from the server reply; the client computes no part of the
        // signature.
        val request = PayReq().apply {
            appId = reply.appId
            partnerId = reply.partnerId
            prepayId = reply.prepayId
            packageValue = reply.packageValue
            nonceStr = reply.nonceStr
            timeStamp = reply.timeStamp
            sign = reply.sign
        }
        // WeChat answers WechatPayEntryActivity, which stores the VIP flag on success.
        return if (api.sendReq(request)) ProcessStatus.Dismiss else ProcessStatus.Message("无法打开微信支付")
    }
}

/**
 * The activity this context belongs to: PayTask needs one.
 */
private val Context.activity: Activity
    get() = generateSequence(this) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().first()

@Composable
fun rememberPaymentState(market: Market, navigateUp: () -> Unit): PaymentState {
    val context = LocalContext.current
    // remember has no keys, so the first market and navigateUp are kept and later arguments are
    // ignored.
    return remember { PaymentState(context, market, navigateUp) }
}
