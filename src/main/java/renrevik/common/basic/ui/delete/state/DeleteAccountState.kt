/*
 * Holds the Compose state of an account-deletion screen: the typed mobile number and password, a
 * confirm-dialog flag and the process-dialog status. deleteAccount checks the input locally, then
 * runs the service call in the remembered scope, clears a matching stored mobile, and either shows
 * the error message or dismisses, toasts and navigates home. rememberDeleteAccountState keeps one
 * instance per composition.
 */
package renrevik.common.basic.ui.delete.state

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import renrevik.common.basic.datasource.PreferencesKeys
import renrevik.common.basic.datasource.basicDataStore
import renrevik.common.basic.service.UserService
import renrevik.common.basic.service.client.serviceMessage
import renrevik.common.basic.tools.RememberScopeState
import renrevik.common.basic.tools.phoneRegex
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

class DeleteAccountState(private val context: Context) : RememberScopeState() {

    var processStatus by mutableStateOf<ProcessStatus>(ProcessStatus.Dismiss)

    var openConfirmDialog by mutableStateOf(false)

    var mobile by mutableStateOf("")
    var password by mutableStateOf("")

    fun deleteAccount(navigateToHome: () -> Unit) {
        // Both checks run before any network call; a failure only shows a toast and leaves
        // processStatus as it is.
        if (!mobile.matches(phoneRegex)) {
            Toast.makeText(context, "手机号格式不正确", Toast.LENGTH_SHORT).show()
            return
        }

        // Only length is checked: five characters fail, six pass.
        if (password.length < 6) {
            Toast.makeText(context, "密码位数不足", Toast.LENGTH_SHORT).show()
            return
        }

        // If rememberScope is null, nothing is launched and the status stays unchanged.
        rememberScope?.launch {
            processStatus = ProcessStatus.Processing

            flow {
                val reply = UserService.deleteAccount(context.packageName, mobile, password)
                // The stored mobile number no longer belongs to an account; deleting another
                // account leaves the login as it is.
                context.basicDataStore.edit {
                    if (it[PreferencesKeys.MOBILE] == mobile) it[PreferencesKeys.MOBILE] = ""
                }
                emit(reply)
            }.catch {
                processStatus = ProcessStatus.Message(it.serviceMessage)
            }.collectLatest {
                processStatus = ProcessStatus.Dismiss
                // The toast and the navigation callback run on Dispatchers.Main, whichever
                // dispatcher the collector is on.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "注销账号成功", Toast.LENGTH_SHORT).show()
                    navigateToHome()
                }
            }

        }
    }

}

@Composable
fun rememberDeleteAccountState(): DeleteAccountState {
    val context = LocalContext.current
    // Remembered without keys, so the same instance and the first context are kept across
    // recompositions.
    return remember { DeleteAccountState(context) }
}
