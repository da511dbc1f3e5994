package renrevik.common.basic.ui.login.state

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.datasource.uniquely
import renrevik.common.basic.service.client.serviceMessage
import renrevik.common.basic.tools.RememberScopeState
import renrevik.common.basic.tools.phoneRegex
import renrevik.common.basic.tools.toast
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

/**
 * What the login and register forms share: the fields, their checks, and signing in with the
 * server's answer.
 */
abstract class AccountState(protected val context: Context) : RememberScopeState() {

    var processStatus by mutableStateOf<ProcessStatus>(ProcessStatus.Dismiss)

    var mobile by mutableStateOf("")
    var password by mutableStateOf("")
    var privacyAgree by mutableStateOf(false)

    /**
     * The first check the form fails, or null when it may be sent.
     */
    protected open fun refusal(): String? = when {
        !mobile.matches(phoneRegex) -> "手机号格式不正确"
        password.length < 6 -> "密码位数不足"
        !privacyAgree -> "请先阅读并同意用户协议和隐私政策"
        else -> null
    }

    /**
     * Checks the form (a failure is told in a toast and nothing is sent), then runs [call] with the
     * package name and device id. Its answer is the account's VIP flag: the mobile and that flag are
     * stored and the user goes home. A failure shows the server's message.
     */
    protected fun signIn(popUpToHome: () -> Unit, call: suspend (String, String) -> Boolean) {
        refusal()?.let {
            context.toast(it)
            return
        }
        rememberScope?.launch {
            processStatus = ProcessStatus.Processing
            val vip = try {
                call(context.packageName, context.uniquely())
            } catch (e: Throwable) {
                processStatus = ProcessStatus.Message(e.serviceMessage)
                return@launch
            }
            context.basicDataStore.edit {
                it[PreferencesKeys.MOBILE] = mobile
                it[PreferencesKeys.VIP] = vip
            }
            processStatus = ProcessStatus.Dismiss
            // The scope runs on IO; navigation belongs on the main thread.
            withContext(Dispatchers.Main) { popUpToHome() }
        }
    }
}
