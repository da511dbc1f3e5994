package com.renrevik.aimage.navigation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.renrevik.aimage.R
import com.renrevik.aimage.ui.home.HomeScreen
import com.renrevik.aimage.ui.payment.PaymentPage
import renrevik.common.fundamental.BasicRoutes
import renrevik.common.fundamental.BuildConfig
import renrevik.common.fundamental.FundamentalNavHost
import renrevik.common.fundamental.PrivacyType
import renrevik.common.fundamental.constants.Market
import renrevik.image.aigc.imageAigcGraph

@Composable
fun NavGraph() {
    // One AppState is shared by every destination in this graph.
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
                onMineClick = {
                    appState.navigate(BasicRoutes.Mine)
                },
                onImageAigcRouteClick = {
                    appState.navigateToImageAigcRoute(it)
                },
            )
        },
        payment = {
            PaymentPage(
                onBackClick = appState::navigateUp,
                onPrivacyClick = {
                    appState.navigate(BasicRoutes.Privacy(PrivacyType.VIP))
                },
            )
        },
        otherGraphs = {
            imageAigcGraph(
                onBackClick = appState::navigateUp,
                removeWatermark = BuildConfig.MARKET == Market.HONOR,
            )
        },
    )
}
