/*
 * Registers the shared splash, account, payment, privacy and info destinations into a host
 * navigation graph with one call. No NavController is referenced here: every move goes out through
 * the lambdas the host supplies. navigateUp steps back, the two pop lambdas return toward home,
 * and navigateToRoute carries moves between these destinations as BasicRoutes values. App identity
 * values such as icon, names, version, WeChat app id and market pass straight through to the
 * screens that show or use them. FakeLogin and Report are dialog destinations; the rest are full
 * screens.
 */
package renrevik.common.basic

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.toRoute
import renrevik.common.basic.constants.Market
import renrevik.common.basic.ui.about.AboutScreen
import renrevik.common.basic.ui.delete.DeleteAccountScreen
import renrevik.common.basic.ui.feedback.FeedbackScreen
import renrevik.common.basic.ui.login.FakeLoginDialog
import renrevik.common.basic.ui.login.LoginScreen
import renrevik.common.basic.ui.mine.MineScreen
import renrevik.common.basic.ui.payment.PaymentScreen
import renrevik.common.basic.ui.payment.wechat.WechatPayEntryActivity
import renrevik.common.basic.ui.privacy.PrivacyScreen
import renrevik.common.basic.ui.register.RegisterScreen
import renrevik.common.basic.ui.report.ReportDialog
import renrevik.common.basic.ui.splash.SplashScreen

fun NavGraphBuilder.basicGraph(
    @DrawableRes icLauncherRes: Int,
    @StringRes appNameRes: Int,
    @StringRes companyNameRes: Int,
    versionName: String,
    wechatAppId: String,
    market: Market,
    navigateUp: () -> Unit,
    popUpSplashToHome: () -> Unit,
    popUpToHome: () -> Unit,
    navigateToRoute: (BasicRoutes) -> Unit,
) {
    // Splash gets its own popUpSplashToHome rather than popUpToHome, so the host decides
    // separately how the splash entry leaves the back stack.
    composable<BasicRoutes.Splash> {
        SplashScreen(
            popUpSplashToHome = popUpSplashToHome,
            navigateToPrivacyScreen = { navigateToRoute(BasicRoutes.Privacy(it)) },
        )
    }

    composable<BasicRoutes.About> {
        AboutScreen(
            launcherIconRes = icLauncherRes,
            appNameRes = appNameRes,
            versionName = versionName,
            companyNameRes = companyNameRes,
            navigateUp = navigateUp,
        )
    }

    // DeleteAccount, Login and Register receive popUpToHome as well as navigateUp, so they can
    // clear back to home instead of only stepping back one entry.
    composable<BasicRoutes.DeleteAccount> {
        DeleteAccountScreen(
            navigateUp = navigateUp,
            popUpToHome = popUpToHome,
        )
    }

    composable<BasicRoutes.Feedback> {
        FeedbackScreen(
            navigateUp = navigateUp,
        )
    }

    composable<BasicRoutes.Login> {
        LoginScreen(
            navigateUp = navigateUp,
            popUpToHome = popUpToHome,
            navigateToRegisterScreen = { navigateToRoute(BasicRoutes.Register) },
            navigateToPrivacyScreen = { navigateToRoute(BasicRoutes.Privacy(it)) },
        )
    }

    // As a dialog destination, the previous entry stays composed beneath it, and navigateUp
    // dismisses it.
    dialog<BasicRoutes.FakeLogin> {
        FakeLoginDialog(
            navigateUp = navigateUp,
        )
    }

    composable<BasicRoutes.Mine> {
        // Mine links out to five other routes, each wrapped in a lambda that builds the route and
        // hands it to navigateToRoute.
        MineScreen(
            wechatAppId = wechatAppId,
            navigateUp = navigateUp,
            navigateToAboutScreen = { navigateToRoute(BasicRoutes.About) },
            navigateToFeedbackScreen = { navigateToRoute(BasicRoutes.Feedback) },
            navigateToPrivacyScreen = { navigateToRoute(BasicRoutes.Privacy(it)) },
            navigateToLoginScreen = { navigateToRoute(BasicRoutes.Login) },
            navigateToDeleteAccountScreen = { navigateToRoute(BasicRoutes.DeleteAccount) },
        )
    }

    composable<BasicRoutes.Payment> {
        // Keyed on wechatAppId, the effect writes the static field when Payment enters composition
        // and again whenever the id changes. The write runs after composition, so it happens after
        // PaymentScreen's first composition.
        LaunchedEffect(wechatAppId) {
            WechatPayEntryActivity.wechatAppId = wechatAppId
        }
        PaymentScreen(
            market = market,
            navigateUp = navigateUp,
            navigateToPrivacyScreen = { navigateToRoute(BasicRoutes.Privacy(it)) },
        )
    }

    // The Privacy arguments are rebuilt from the back stack entry with toRoute, so whatever the
    // caller passed to BasicRoutes.Privacy reaches PrivacyScreen as privacy.
    composable<BasicRoutes.Privacy> {
        PrivacyScreen(
            appNameRes = appNameRes,
            companyNameRes = companyNameRes,
            navigateUp = navigateUp,
            privacy = it.toRoute<BasicRoutes.Privacy>(),
        )
    }

    composable<BasicRoutes.Register> {
        // The privacy callback here is named navigateToPrivacy, but it builds the same Privacy
        // route as the other screens.
        RegisterScreen(
            navigateUp = navigateUp,
            popUpToHome = popUpToHome,
            navigateToPrivacy = { navigateToRoute(BasicRoutes.Privacy(it)) },
        )
    }

    dialog<BasicRoutes.Report> {
        ReportDialog(
            navigateUp = navigateUp,
        )
    }
}
