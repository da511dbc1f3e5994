/*
 * Builds the app's navigation host. It passes branding resources, a home screen, a payment screen
 * and the image-generation graph to the shared host. All navigation from these screens goes
 * through one remembered AppState.
 */
package com.renrevik.aimage.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.renrevik.aimage.R
import com.renrevik.aimage.ui.home.HomeScreen
import renrevik.common.basic.BasicRoutes
import renrevik.common.basic.BuildConfig
import renrevik.common.basic.FundamentalNavHost
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.constants.Market
import renrevik.common.basic.ui.payment.PaymentScreen
import renrevik.image.aigc.imageAigcGraph

@Composable
fun NavGraph() {
    val appState = rememberAppState()
    FundamentalNavHost(
        navController = appState.navController(),
        modifier = Modifier.fillMaxSize(),
        appLogo = R.drawable.ic_launcher,
        appName = R.string.app_name,
        companyName = R.string.company_name,
        appWechatId = "YOUR_WECHAT_APP_ID",
        home = {
            HomeScreen(
                navigateToMine = {
                    appState.navigate(BasicRoutes.Mine)
                },
                onNavigateTo = {
                    appState.navigateToImageAigcRoute(it)
                },
            )
        },
        payment = {
            PaymentScreen(
                market = BuildConfig.MARKET,
                navigateUp = appState::navigateUp,
                navigateToPrivacyScreen = {
                    appState.navigate(BasicRoutes.Privacy(PrivacyType.VIP))
                },
            )
        },
        otherGraphs = {
            imageAigcGraph(
                navigateUp = appState::navigateUp,
                removeWatermark = BuildConfig.MARKET == Market.HONOR,
            )
        },
    )
}
