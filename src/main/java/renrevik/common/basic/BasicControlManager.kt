package renrevik.common.basic

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import renrevik.common.basic.constants.Market
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.protocol.app.AppControlReply
import renrevik.common.basic.protocol.app.AppControlRequest
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.postCatchError
import renrevik.common.basic.tools.versionCode

/**
 * The app's switches from the app control call, and the stored VIP flag.
 */
object BasicControlManager {
    /**
     * Payment on and trial off until the server says otherwise.
     */
    var paymentSwitch: Boolean = true
        private set

    var trialSwitch: Boolean = false
        private set

    private var vip = false

    private var vipJob: Job? = null

    fun isVip(): Boolean = vip

    /**
     * Follows PreferencesKeys.VIP from the first call on, then asks the server for the switches; a
     * failed call keeps the switches as they are.
     */
    suspend fun loadAppControl(context: Context, market: Market) {
        if (vipJob == null) {
            vipJob = CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                context.applicationContext.basicDataStore.data.collect {
                    vip = it[PreferencesKeys.VIP] == true
                }
            }
        }
        runCatching {
            ktorClient.postCatchError<AppControlRequest, AppControlReply>(
                "/app/control",
                AppControlRequest(context.packageName, market, context.versionCode),
            )
        }.onSuccess {
            paymentSwitch = it.payment
            trialSwitch = it.trial
        }
    }
}
