package renrevik.common.basic.ui.payment

import android.content.Intent
import android.os.Looper.getMainLooper
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import renrevik.common.basic.BasicRoutes
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.ui.PHONE
import renrevik.common.basic.ui.hostAt
import renrevik.common.basic.ui.prefs
import renrevik.common.basic.ui.setPrefs
import renrevik.common.basic.ui.waitFor
import renrevik.common.basic.ui.payment.wechat.WechatPayEntryActivity
import renrevik.stub.server.StubServer
import java.security.Permission
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class PaymentTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun productsAreListedAndEveryPaymentEndsUnpaidWithAMessage() = StubServer().start().use { server ->
        refuseOutsideNetwork()
        setPrefs {}
        rule.hostAt(BasicRoutes.Payment)
        server.products.forEach { rule.waitFor(it.name) }
        rule.onAllNodesWithText(server.products[1].name).onFirst().performClick()

        // Alipay refuses a call within 3 s of boot as a repeat; Robolectric's clock starts at 0.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        rule.onNodeWithText("立即支付").performClick()
        // No Alipay app, and its web checkout can't be reached from here.
        rule.waitFor("系统繁忙")
        rule.onNodeWithText("閉じる").performClick()

        rule.onNodeWithText("微信").performClick()
        rule.onNodeWithText("立即支付").performClick()
        rule.waitFor("未安装微信")
        assertEquals(listOf(2, 2), server.orders.map { it.request.productId })
        assertNotEquals(true, prefs()[PreferencesKeys.VIP])
    }

    @Test
    fun wechatPayAnswerSetsVipOnlyOnSuccess() {
        setPrefs {}
        WechatPayEntryActivity.wechatAppId = "wx-test"
        fun answer(code: Int) = Robolectric.buildActivity(WechatPayEntryActivity::class.java, Intent()).create().get()
            .onResp(PayResp().apply { errCode = code })
        answer(-2)
        assertEquals(null, prefs()[PreferencesKeys.VIP])
        answer(0)
        // The activity's edit runs on the main thread: let it.
        rule.waitUntil(5_000) { shadowOf(getMainLooper()).idle(); prefs()[PreferencesKeys.VIP] == true }
    }
}

/**
 * Refuses every connection and name look-up but 127.0.0.1's, for the rest of this JVM: the Alipay
 * SDK reaches for its own hosts, also from threads of its own.
 */
private fun refuseOutsideNetwork() {
    if (System.getSecurityManager() != null) return
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
        override fun checkConnect(host: String, port: Int) {
            if (host != "127.0.0.1") throw SecurityException("no network here: $host")
        }
    })
}
