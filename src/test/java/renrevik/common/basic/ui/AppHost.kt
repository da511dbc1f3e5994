/*
 * Shared helpers for the Compose UI tests. They read and reset the basic DataStore through the
 * application context, host FundamentalNavHost with the app's resources and a plain HOME text, and
 * type into fields or wait for text found by label. hostAt sets the content once and then
 * navigates to the requested route from a LaunchedEffect, so the host's own start destination is
 * composed before the jump. The payment slot wires the real PaymentScreen to navigate-up and to
 * the privacy route.
 */
package renrevik.common.basic.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.renrevik.aimage.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import renrevik.common.basic.BasicRoutes
import renrevik.common.basic.BuildConfig
import renrevik.common.basic.FundamentalNavHost
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.ui.payment.PaymentScreen

/** A phone-sized screen: the account forms need its height. */
const val PHONE = "w411dp-h891dp"

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Blocks on the first value of the DataStore flow, which is the preferences as currently stored.
 */
fun prefs(): Preferences = runBlocking { context.basicDataStore.data.first() }

/**
 * Clears every key before applying block, so each test starts with only the keys it sets.
 */
fun setPrefs(block: (androidx.datastore.preferences.core.MutablePreferences) -> Unit) =
    runBlocking { context.basicDataStore.edit { it.clear(); block(it) } }

/** The common screens as the app joins them, opened straight at [route]; home shows "HOME". */
fun ComposeContentTestRule.hostAt(route: BasicRoutes) {
    // lateinit because the controller is created only inside composition; the payment lambda reads
    // it later, when it is invoked.
    lateinit var nav: NavHostController
    setContent {
        nav = rememberNavController()
        FundamentalNavHost(
            nav, appLogo = R.drawable.ic_launcher, appName = R.string.app_name, companyName = R.string.company_name,
            appWechatId = "wx-test", home = { Text("HOME") },
            payment = { PaymentScreen(BuildConfig.MARKET, { nav.navigateUp() }, { nav.navigate(BasicRoutes.Privacy(it)) }) },
        )
        // Runs once after the host is first composed, so the route is pushed on top of the start
        // destination.
        LaunchedEffect(Unit) { nav.navigate(route) }
    }
}

fun ComposeContentTestRule.type(vararg fields: Pair<String, String>) =
    fields.forEach { (label, text) -> onNodeWithText(label).performTextReplacement(text) }

/**
 * Matches substrings, so any text containing the words counts. Throws a timeout after 10 seconds
 * if no such node appears.
 */
fun ComposeContentTestRule.waitFor(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
