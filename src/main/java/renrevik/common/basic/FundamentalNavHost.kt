/*
 * Builds the app's navigation graph. basicGraph registers the shared screens with the app's
 * resources and navigation callbacks, the app's own home and payment composables follow, and
 * otherGraphs come last. Leaving the splash replaces it with Home.
 */
package renrevik.common.basic

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import renrevik.common.basic.tools.versionName
import renrevik.common.basic.ui.payment.wechat.WechatPayEntryActivity

/**
 * The app's NavHost: starts at the splash, holds every common screen, the app's home and payment
 * pages, then the app's other graphs.
 */
@Composable
fun FundamentalNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    @DrawableRes appLogo: Int,
    @StringRes appName: Int,
    @StringRes companyName: Int,
    appWechatId: String,
    home: @Composable () -> Unit,
    payment: @Composable () -> Unit,
    otherGraphs: NavGraphBuilder.() -> Unit = {},
) {
    // Read from the context on each composition and handed to basicGraph.
    val versionName = LocalContext.current.versionName
    NavHost(
        navController = navController,
        startDestination = BasicRoutes.Splash,
        modifier = modifier,
    ) {
        basicGraph(
            icLauncherRes = appLogo,
            appNameRes = appName,
            companyNameRes = companyName,
            versionName = versionName,
            wechatAppId = appWechatId,
            market = BuildConfig.MARKET,
            navigateUp = { navController.navigateUp() },
            popUpSplashToHome = {
                navController.navigate(BasicRoutes.Home) {
                    // Removes Splash from the back stack, so back from Home does not return to it.
                    popUpTo(BasicRoutes.Splash) { inclusive = true }
                }
            },
            popUpToHome = {
                navController.navigate(BasicRoutes.Home) {
                    // Pops everything up to and including the current Home before pushing a new
                    // one. Screens stacked above Home, such as login, are cleared.
                    popUpTo(BasicRoutes.Home) { inclusive = true }
                }
            },
            navigateToRoute = { navController.navigate(it) },
        )
        composable<BasicRoutes.Home> { home() }
        // Registered after basicGraph, so the app's payment page is the one shown.
        composable<BasicRoutes.Payment> {
            // Keyed on the id, so the field on WechatPayEntryActivity is written when the page
            // first composes and again whenever appWechatId changes.
            LaunchedEffect(appWechatId) {
                WechatPayEntryActivity.wechatAppId = appWechatId
            }
            payment()
        }
        // Added last, after the shared and app destinations.
        otherGraphs()
    }
}
