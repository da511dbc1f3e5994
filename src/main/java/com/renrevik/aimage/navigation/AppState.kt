/*
 * Owns the navigation controller and sends every screen change through it. Image-generation
 * feature routes are checked against payment, VIP and trial state before opening. When the
 * instance is remembered, the saved trial flags are loaded on its remember scope.
 */
package com.renrevik.aimage.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import renrevik.common.basic.BasicControlManager
import renrevik.common.basic.BasicRoutes
import renrevik.common.basic.tools.RememberScopeState
import renrevik.image.aigc.ImageAigcRoutes
import renrevik.image.aigc.ImageAigcTrialManager

class AppState(
    private val context: Context,
    private val navController: NavHostController,
) : RememberScopeState() {
    fun navController(): NavHostController = navController

    override fun onRemembered() {
        // Returns early when a scope already exists, so the trial load is launched at most once
        // per scope.
        if (rememberScope != null) return
        super.onRemembered()
        // The stored trial flags, before any feature is opened.
        rememberScope?.launch { ImageAigcTrialManager.load(context) }
    }

    fun navigateUp() {
        navController.navigateUp()
    }

    fun <T : Any> navigate(route: T) {
        navController.navigate(route)
    }

    fun <T : ImageAigcRoutes> navigateToImageAigcRoute(route: T) {
        // For example, with payment on, no VIP, trials on and a trial left for the route, the
        // route opens and only then is the trial spent. With no trial left, the payment screen
        // opens instead. With payment off, or for a VIP, the route always opens.
        if (BasicControlManager.paymentSwitch && !BasicControlManager.isVip()) {
            if (BasicControlManager.trialSwitch && ImageAigcTrialManager.hasTrial(route)) {
                navController.navigate(route)
                ImageAigcTrialManager.trialed(context, route)
            } else {
                navController.navigate(BasicRoutes.Payment)
            }
        } else {
            navController.navigate(route)
        }
    }
}

@Composable
fun rememberAppState(): AppState {
    val context = LocalContext.current
    val navController = rememberNavController()
    // Uses no keys, so the context and controller from the first composition stay in use for this
    // call site.
    return remember { AppState(context, navController) }
}
