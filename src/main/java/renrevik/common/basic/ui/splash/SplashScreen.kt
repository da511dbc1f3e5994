package renrevik.common.basic.ui.splash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrevik.common.basic.BasicControlManager
import renrevik.common.basic.BuildConfig
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.service.StatisticsService
import renrevik.common.basic.ui.privacy.PrivacyDialog

/**
 * Asks for the privacy agreement until it is stored; once agreed, reports the install (once ever),
 * loads the app control (every start) and goes home.
 */
@Composable
fun SplashScreen(popUpSplashToHome: () -> Unit, navigateToPrivacyScreen: (PrivacyType) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // null until the stored flag is read, so a user who agreed before never sees the dialog flash.
    val agreed by remember {
        context.basicDataStore.data.map { it[PreferencesKeys.PRIVACY_AGREED] == true }
    }.collectAsState(initial = null)

    when (agreed) {
        false -> PrivacyDialog(navigateToPrivacyScreen) {
            scope.launch { context.basicDataStore.edit { it[PreferencesKeys.PRIVACY_AGREED] = true } }
        }

        true -> LaunchedEffect(Unit) {
            withContext(Dispatchers.IO) {
                val store = context.basicDataStore
                if (store.data.first()[PreferencesKeys.DOWNLOAD_REPORTED] != true) {
                    // A failed report stays unreported, so the next start tries again.
                    runCatching { StatisticsService.download(context.packageName, BuildConfig.MARKET) }
                        .onSuccess { store.edit { it[PreferencesKeys.DOWNLOAD_REPORTED] = true } }
                }
                BasicControlManager.loadAppControl(context, BuildConfig.MARKET)
            }
            // Navigation belongs to the main thread, whichever thread the calls resumed on.
            withContext(Dispatchers.Main) { popUpSplashToHome() }
        }

        null -> {}
    }
}
