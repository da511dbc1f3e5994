/*
 * Runs the register, login and delete-account screens in the app's navigation host on a
 * phone-sized Robolectric screen, with a StubServer behind them. Each test resets the preferences
 * and opens its route through hostAt. It then types into fields found by their label text and
 * presses the action. Finally it checks the toast or dialog shown, the stored MOBILE and VIP
 * preferences, and the accounts the stub holds. Reaching the HOME text is the sign that an action
 * succeeded.
 */
package renrevik.common.basic.ui

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import renrevik.common.basic.BasicRoutes
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.stub.server.StubServer

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = PHONE)
class AccountScreensTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Started as the instance is built; JUnit builds one instance per test, and stop closes this
     * server afterwards.
     */
    private val server = StubServer().start()
    private val app = "com.renrevik.aimage"

    @After
    fun stop() = server.close()

    @Test
    fun registerRefusesAMismatchedMobileThenRegistersAndGoesHome() {
        setPrefs {}
        rule.hostAt(BasicRoutes.Register)
        rule.type("手机号" to "13900000001", "验证手机号" to "13900000002", "密码" to "secret1", "验证密码" to "secret1")
        // onNode fails when more than one node matches, so the form must hold exactly one
        // toggleable control.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("注册").performClick()
        // The mismatched mobile confirmation is caught before any request: a toast appears and no
        // account reaches the stub.
        assertEquals("两次输入的手机号不一致", ShadowToast.getTextOfLatestToast())
        assertTrue(server.accounts.isEmpty())

        // Only the confirmation field is retyped; the other fields keep the values from the first
        // attempt.
        rule.type("验证手机号" to "13900000001")
        rule.onNodeWithText("注册").performClick()
        rule.waitFor("HOME")
        assertEquals("13900000001", prefs()[PreferencesKeys.MOBILE])
        assertEquals(false, prefs()[PreferencesKeys.VIP])
        // On success the mobile and a false VIP flag are stored locally, and the stub keys the new
        // account by the pair of app id and mobile.
        assertEquals("secret1", server.accounts[app to "13900000001"]?.password)
    }

    @Test
    fun loginShowsTheServersRefusalThenLogsIn() {
        setPrefs {}
        server.accounts[app to "13900000003"] = StubServer.Account("secret1", "other-device")
        rule.hostAt(BasicRoutes.Login)
        rule.type("手机号" to "13900000003", "密码" to "wrong11")
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("登录").performClick()
        // The server's wrong-password refusal is shown in a dialog that is closed with its button,
        // and nothing is written to MOBILE.
        rule.waitFor("密码错误")
        rule.onNodeWithText("閉じる").performClick()
        assertEquals(null, prefs()[PreferencesKeys.MOBILE])

        rule.type("密码" to "secret1")
        rule.onNodeWithText("登录").performClick()
        rule.waitFor("HOME")
        assertEquals("13900000003", prefs()[PreferencesKeys.MOBILE])
    }

    @Test
    fun deleteAccountRemovesTheAccountAndLogsOut() {
        // A logged-in mobile is stored before the screen opens. After deletion that key holds an
        // empty string rather than null, and the stub has no accounts left.
        setPrefs { it[PreferencesKeys.MOBILE] = "13900000004" }
        server.accounts[app to "13900000004"] = StubServer.Account("secret1", "device")
        rule.hostAt(BasicRoutes.DeleteAccount)
        rule.type("Mobile" to "13900000004", "Password" to "secret1")
        // The password option is chosen first; the Delete button then submits the form.
        rule.onNodeWithText("Delete With Password").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitFor("HOME")
        assertEquals("", prefs()[PreferencesKeys.MOBILE])
        assertTrue(server.accounts.isEmpty())
    }
}
