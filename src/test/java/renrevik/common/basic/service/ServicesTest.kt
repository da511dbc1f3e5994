/*
 * Checks the client service objects UserService, PaymentService, StatisticsService and
 * BasicControlManager against a local StubServer that is started before each test and closed after
 * it. Each test checks both what a call returns and what the stub recorded: accounts, VIP devices,
 * orders and downloads. A server refusal arrives as an AppServiceException, and refusal turns it
 * into its message so the exact text can be compared. Each step inside a test relies on the stub
 * state left by the steps before it, so their order matters.
 */
package renrevik.common.basic.service

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import renrevik.common.basic.BasicControlManager
import renrevik.common.basic.constants.Market
import renrevik.common.basic.service.client.AppServiceException
import renrevik.stub.server.StubServer

@RunWith(AndroidJUnit4::class)
class ServicesTest {
    /**
     * JUnit builds a new instance for every test, so each test gets a fresh stub with empty
     * records.
     */
    private val server = StubServer()
    private val app = "com.renrevik.aimage"

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() = server.close()

    /**
     * Returns the message of the AppServiceException that the call throws, and an empty string if
     * that message is null. If the call returns normally, the AssertionError is thrown outside the
     * catch, because only AppServiceException is caught, so the test fails.
     */
    private fun refusal(call: suspend () -> Unit): String = try {
        runBlocking { call() }
        throw AssertionError("not refused")
    } catch (e: AppServiceException) {
        e.message.orEmpty()
    }

    @Test
    fun userAccountLifecycle() = runBlocking {
        assertFalse(UserService.register(app, "device-1", "13900000000", "secret1").vip)
        assertEquals("该手机号已注册", refusal { UserService.register(app, "device-2", "13900000000", "other1") })
        assertEquals("密码错误", refusal { UserService.login(app, "device-1", "13900000000", "wrong1") })
        assertFalse(UserService.login(app, "device-1", "13900000000", "secret1").vip)
        // Marking device-1 as VIP in the stub shows that vip is looked up per device, because
        // device-2 under the same app stays non-VIP.
        server.vipDevices += app to "device-1"
        assertTrue(UserService.vip(app, "device-1").vip)
        assertFalse(UserService.vip(app, "device-2").vip)
        assertEquals("密码错误", refusal { UserService.deleteAccount(app, "13900000000", "wrong1") })
        // After a deletion with the right password the account is gone, so logging in with the
        // once-valid password now gets the missing-account refusal.
        UserService.deleteAccount(app, "13900000000", "secret1")
        assertEquals("账号不存在", refusal { UserService.login(app, "device-1", "13900000000", "secret1") })
    }

    @Test
    fun productsAndOrders() = runBlocking {
        val products = PaymentService.products(app).value
        assertEquals(server.products, products)
        val alipay = PaymentService.paymentAlipay(app, Market.OFFICIAL, "device-1", products[0].id)
        // The Alipay sign string must carry the first product's amount and a sign parameter. The
        // string is also passed as the assertion message, so a failure prints it.
        assertTrue(alipay.sign, alipay.sign.contains("total_amount=18.0") && alipay.sign.contains("&sign="))
        val wechat = PaymentService.paymentWechat(app, Market.OFFICIAL, "device-1", products[1].id)
        assertEquals("Sign=WXPay", wechat.packageValue)
        // Only the length of the WeChat signature is checked, not its content.
        assertTrue(wechat.sign.length == 64)
        assertEquals(2, server.orders.size)
        assertTrue(server.orders.none { it.paid })
        // Id 99 is not among the stub's products, so the server refuses the order with the
        // missing-product message.
        assertEquals("商品不存在", refusal { PaymentService.paymentAlipay(app, Market.OFFICIAL, "device-1", 99) })
    }

    @Test
    fun downloadIsCounted() = runBlocking {
        // The first recorded download returns a count of 1, and the stub stores it with the market
        // that was sent.
        assertEquals(1, StatisticsService.download(app, Market.HONOR).count)
        assertEquals(Market.HONOR, server.downloads.single().market)
    }

    @Test
    fun controlManagerTakesSwitchesAndKeepsThemWhenTheCallFails() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The first load reads these two switch values from the stub and copies them into
        // BasicControlManager.
        server.payment = false
        server.trial = true
        BasicControlManager.loadAppControl(context, Market.OFFICIAL)
        assertFalse(BasicControlManager.paymentSwitch)
        assertTrue(BasicControlManager.trialSwitch)
        // With the server closed the second load fails without throwing out of loadAppControl, and
        // the manager keeps the values from the first load.
        server.close()
        BasicControlManager.loadAppControl(context, Market.OFFICIAL)
        assertFalse(BasicControlManager.paymentSwitch)
        assertTrue(BasicControlManager.trialSwitch)
    }
}
