/*
 * Holds the mine screen's logged-in mobile and VIP flag as Compose state and picks a customer
 * service from that flag. Once remembered, one coroutine mirrors the preferences DataStore into
 * both fields. Another asks UserService for the VIP flag and writes it back to the store, so the
 * mirror picks up the server value through the same collect. rememberMineState keeps one instance
 * per composition slot.
 */
package renrevik.common.basic.ui.mine.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.launch
import renrevik.common.basic.tools.RememberScopeState
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.datasource.uniquely
import renrevik.common.basic.service.UserService
import renrevik.common.basic.tools.CustomerServices
import renrevik.common.basic.tools.wechatCustomerService

class MineState(private val context: Context) : RememberScopeState() {

    /**
     * The logged-in mobile, "" when logged out.
     */
    var mobile by mutableStateOf("")
        private set

    /**
     * True only when the stored VIP preference is exactly true; a missing key reads as false.
     */
    var vip by mutableStateOf(false)
        private set

    override fun onRemembered() {
        // Once the base call has set rememberScope, later calls leave here, so the two coroutines
        // are launched only once per instance.
        if (rememberScope != null) return
        super.onRemembered()
        rememberScope?.apply {
            // Follows the stored values, so a login or a refreshed VIP flag shows at once.
            launch {
                context.basicDataStore.data.collect {
                    mobile = it[PreferencesKeys.MOBILE].orEmpty()
                    vip = it[PreferencesKeys.VIP] == true
                }
            }
            // Asks the server on every opening; a failure keeps the stored flag.
            launch {
                // The reply goes to the store rather than to vip, and the collector above then
                // copies it into vip.
                runCatching { UserService.vip(context.packageName, context.uniquely()) }
                    .onSuccess { reply -> context.basicDataStore.edit { it[PreferencesKeys.VIP] = reply.vip } }
            }
        }
    }

    /**
     * VIPs reach their own customer service.
     */
    fun contactCustomerService(wechatAppId: String) {
        context.wechatCustomerService(if (vip) CustomerServices.Vip else CustomerServices.General, wechatAppId)
    }
}

@Composable
fun rememberMineState(): MineState {
    val context = LocalContext.current
    return remember { MineState(context) }
}
