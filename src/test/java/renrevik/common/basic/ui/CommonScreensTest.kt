/*
 * Tests the common screens of FundamentalNavHost, from the splash agreement through the mine page,
 * about and policy pages, feedback, report and fake login. They run against a StubServer and the
 * activity's basic DataStore, which is cleared before each test. host composes the nav host under
 * key(starts), so raising starts throws away the composition and its NavController like a fresh
 * app start, while the stored preferences survive. Navigation goes through nav on the idle UI
 * thread. Every wait goes through settle, which idles Robolectric's main looper on each poll so
 * work posted there can run.
 */
package renrevik.common.basic.ui

import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renrevik.aimage.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import renrevik.common.basic.BasicRoutes
import renrevik.common.basic.FundamentalNavHost
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.datasource.uniquely
import renrevik.stub.server.StubServer
import kotlin.reflect.KClass

@RunWith(AndroidJUnit4::class)
class CommonScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = StubServer()
    /**
     * A getter, so the store is taken from the current activity on each use.
     */
    private val store get() = rule.activity.basicDataStore
    private lateinit var nav: NavHostController
    /**
     * Snapshot state read inside setContent; changing it recomposes, and through key it rebuilds
     * the whole host.
     */
    private var starts by mutableIntStateOf(0)

    @Before
    fun start() {
        server.start()
        // With empty preferences the privacy agreement is not given unless a test stores it.
        edit { it.clear() }
    }

    @After
    fun stop() = server.close()

    private fun edit(change: (MutablePreferences) -> Unit) = runBlocking { store.edit(change) }

    /** The app's host; each change of starts is a new app start. */
    private fun host(until: String = "HOME") {
        // The caller only returns once the text is on screen, by which time composition has
        // assigned nav.
        rule.setContent {
            key(starts) {
                nav = rememberNavController()
                FundamentalNavHost(
                    nav, appLogo = R.drawable.ic_launcher, appName = R.string.app_name,
                    companyName = R.string.company_name, appWechatId = "wx-test",
                    home = { Text("HOME") }, payment = { Text("PAY") },
                )
            }
        }
        waitFor(until)
    }

    private fun agreedHost() {
        // With the agreement stored first, the app reaches HOME, which host waits for by default.
        edit { it[PreferencesKeys.PRIVACY_AGREED] = true }
        host()
    }

    /** The main looper stays paused under Robolectric: work posted to Main runs only when idled. */
    private fun settle(condition: () -> Boolean) = rule.waitUntil(5_000) {
        // Idled on every poll, because the condition may depend on work that was just posted to
        // Main.
        ShadowLooper.idleMainLooper()
        condition()
    }

    private fun waitFor(text: String) = settle { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * runOnIdle runs on the UI thread once pending compose work has settled, and the NavController
     * is used there.
     */
    private fun go(route: BasicRoutes) = rule.runOnIdle { nav.navigate(route) }

    private fun back() = rule.runOnIdle { nav.navigateUp() }

    /**
     * Polls until the current destination's route class matches; currentDestination is asserted to
     * be non-null.
     */
    private fun at(route: KClass<out BasicRoutes>) = settle { nav.currentDestination!!.hasRoute(route) }

    private fun open(entry: String, text: String) {
        rule.onNodeWithText(entry).performClick()
        waitFor(text)
    }

    @Test
    fun splashAsksForTheAgreementOnceAndReportsTheInstallOnce() {
        // With no stored agreement the splash shows the agree button, so host waits for that text
        // instead of HOME.
        host(until = "同意")
        rule.onNodeWithText("同意").performClick()
        at(BasicRoutes.Home::class)
        // Raising starts rebuilds the host as a new app start; only the stored agreement carries
        // over.
        rule.runOnIdle { starts++ }
        rule.waitForIdle()
        // A second start goes home without asking (the dialog would wait for a click).
        at(BasicRoutes.Home::class)
        runBlocking { assertEquals(true, store.data.first()[PreferencesKeys.PRIVACY_AGREED]) }
        // server.downloads spans both starts, so one entry means the second start sent no report.
        assertEquals(1, server.downloads.size)
    }

    @Test
    fun minePageShowsTheAccountAndOpensItsEntries() {
        agreedHost()
        // The stub marks this package and the device id from uniquely as VIP, so the mine page's
        // VIP query comes back positive.
        server.vipDevices += rule.activity.packageName to runBlocking { rule.activity.uniquely() }
        go(BasicRoutes.Mine)
        rule.onNodeWithText("登录/注册").performClick()
        at(BasicRoutes.Login::class)
        back()
        // The VIP flag is asked for on opening and stored.
        waitFor("会员已开通")
        runBlocking { assertEquals(true, store.data.first()[PreferencesKeys.VIP]) }
        // Writing MOBILE straight into the store updates the page with no navigation, so the page
        // follows the stored value.
        edit { it[PreferencesKeys.MOBILE] = "13900000000" }
        waitFor("13900000000")

        // Each open clicks an entry and waits for text that only the target page shows; About is
        // left with its back button and the others with navigateUp.
        open("关于", "版本 1.0.0")
        rule.onNodeWithText("AImage").assertExists()
        rule.onNodeWithText("Renrevik").assertExists()
        rule.onNodeWithContentDescription("返回").performClick()
        open("用户协议", "欢迎使用 Renrevik 提供的 AImage")
        back()
        open("隐私政策", "Renrevik（以下简称")
        back()
        // The VIP policy page is opened by route with its PrivacyType rather than by a click.
        go(BasicRoutes.Privacy(PrivacyType.VIP))
        waitFor("会员由 Renrevik 提供")
        back()
        rule.onNodeWithText("意见反馈").performClick()
        at(BasicRoutes.Feedback::class)
        back()
        rule.onNodeWithText("注销账号").performClick()
        at(BasicRoutes.DeleteAccount::class)
    }

    @Test
    fun feedbackRefusesBlankTextAndSendsTheRest() {
        agreedHost()
        go(BasicRoutes.Feedback)
        rule.onNodeWithText("提交").performClick()
        // An empty submit only shows a toast; the single feedback checked later shows it sent
        // nothing.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast())
        rule.onNode(hasSetTextAction()).performTextInput("保存太慢")
        rule.onNodeWithText("提交").performClick()
        // A successful submit leaves for home. single fails unless the stub holds exactly one
        // feedback.
        at(BasicRoutes.Home::class)
        assertEquals("保存太慢", server.feedbacks.single().content)
    }

    @Test
    fun feedbackFailureShowsTheMessage() {
        agreedHost()
        go(BasicRoutes.Feedback)
        // The server is closed after the page opens, so the submit fails and the screen must show
        // the failure text.
        server.close()
        rule.onNode(hasSetTextAction()).performTextInput("保存太慢")
        rule.onNodeWithText("提交").performClick()
        waitFor("服务器出现问题")
    }

    @Test
    fun reportSendsTheChosenReason() {
        agreedHost()
        go(BasicRoutes.Report)
        rule.onNodeWithText("政治敏感").performClick()
        rule.onNodeWithText("提交").performClick()
        at(BasicRoutes.Home::class)
        // single fails if no report arrived or more than one did.
        assertEquals("政治敏感", server.reports.single().reason)
    }

    @Test
    fun fakeLoginClosesItself() {
        agreedHost()
        go(BasicRoutes.FakeLogin)
        // The page shows its progress text and then returns home with no input.
        waitFor("登录中")
        at(BasicRoutes.Home::class)
    }
}
