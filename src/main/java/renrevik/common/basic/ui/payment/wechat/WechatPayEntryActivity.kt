/*
 * Receives WeChat's payment result. The SDK's intent is passed to this activity, which stores a
 * successful payment as the VIP flag in the preferences DataStore and then closes. wechatAppId
 * must be set before WeChat opens it. When it is null, no API is created, no intent is handled,
 * and the activity stays open.
 */
package renrevik.common.basic.ui.payment.wechat

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.launch
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.logger.RenrevikLogger

class WechatPayEntryActivity : ComponentActivity(),
    IWXAPIEventHandler {
    companion object {
        /**
         * Global mutable app id read in onCreate; nothing in this activity assigns it.
         */
        var wechatAppId: String? = null
    }

    private var iwxapi: IWXAPI? = null
    private val logger = RenrevikLogger.logger { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wechatAppId?.let { appId ->
            iwxapi = WXAPIFactory.createWXAPI(this, appId)
            iwxapi?.registerApp(appId)
            iwxapi?.handleIntent(intent, this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent replaces the stored one, so getIntent returns the latest callback.
        setIntent(intent)
        iwxapi?.handleIntent(intent, this)
    }

    override fun onResp(rep: BaseResp) {
        logger.info { rep.toString() }
        // errCode 0 means the payment succeeded
        if (rep.errCode == 0) {
            lifecycleScope.launch {
                basicDataStore.edit {
                    it[PreferencesKeys.VIP] = true
                }
            }
        }
        finish()
    }

    /**
     * Requests from WeChat are ignored; only payment responses are acted on.
     */
    override fun onReq(req: BaseReq) {
    }
}
