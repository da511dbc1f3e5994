package com.renrevik.aimage.navigation

import android.content.Context
import androidx.compose.runtime.RememberObserver
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import renrevik.common.basic.BasicControlManager
import renrevik.common.basic.BasicRoutes
import renrevik.image.aigc.ImageAigcRoutes
import renrevik.image.aigc.ImageAigcTrialManager

class AppState(
    private val context: Context,
    private val navController: NavHostController,
) : RememberObserver {
    /**
     * Non-null only between onRemembered and onForgotten or onAbandoned.
     */
    private var rememberScope: CoroutineScope? = null

    fun navController(): NavHostController = navController

    /**
     * Both exit callbacks cancel, so the scope never outlives the composition.
     */
    override fun onAbandoned() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onRemembered() {
        // A repeated onRemembered keeps the live scope instead of replacing it.
        if (rememberScope != null) return
        rememberScope = CoroutineScope(SupervisorJob() + Dispatchers.IO).apply {
            // The stored trial flags, before any feature is opened.
            launch { ImageAigcTrialManager.load(context) }
        }
    }

    fun navigateUp() {
        navController.navigateUp()
    }

    fun <T : Any> navigate(route: T) {
        navController.navigate(route)
    }

    /**
     * When payment is on and the user is not VIP, a remaining trial lets the route open, otherwise
     * the payment page opens. Payment off or VIP always opens the route.
     */
    fun <T : ImageAigcRoutes> navigateToImageAigcRoute(route: T) {
        if (BasicControlManager.paymentSwitch && !BasicControlManager.isVip()) {
            if (BasicControlManager.trialSwitch && ImageAigcTrialManager.hasTrial(route)) {
                navController.navigate(route)
                // Called only after the route has been opened.
                ImageAigcTrialManager.trialed(context, route)
            } else {
                navController.navigate(BasicRoutes.Payment)
            }
        } else {
            navController.navigate(route)
        }
    }
}
