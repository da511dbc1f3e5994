/*
 * LoginState gives AccountState the login call. The checks, storage and navigation come from
 * signIn, and only the reply's vip flag is passed back.
 */
package renrevik.common.basic.ui.login.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import renrevik.common.basic.service.UserService

class LoginState(context: Context) : AccountState(context) {

    fun login(popUpToHome: () -> Unit) = signIn(popUpToHome) { packageName, uniquely ->
        UserService.login(packageName, uniquely, mobile, password).vip
    }
}

@Composable
fun rememberLoginState(): LoginState {
    val context = LocalContext.current
    return remember { LoginState(context) }
}
