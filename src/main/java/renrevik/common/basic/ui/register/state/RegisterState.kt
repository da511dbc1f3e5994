/*
 * Extends the login account state for registration with a second entry of the mobile number and of
 * the password, both checked in refusal. register gives signIn a call that registers with
 * UserService and yields its vip value.
 */
package renrevik.common.basic.ui.register.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import renrevik.common.basic.service.UserService
import renrevik.common.basic.ui.login.state.AccountState

class RegisterState(context: Context) : AccountState(context) {
    var verifyMobile by mutableStateOf("")
    var verifyPassword by mutableStateOf("")

    // Each value is typed twice; the two must match.
    override fun refusal(): String? = super.refusal() ?: when {
        // Only the first failing check is reported: a non-null base refusal wins, then a mobile
        // mismatch comes before a password mismatch.
        mobile != verifyMobile -> "两次输入的手机号不一致"
        password != verifyPassword -> "两次输入的密码不一致"
        else -> null
    }

    fun register(popUpToHome: () -> Unit) = signIn(popUpToHome) { packageName, uniquely ->
        UserService.register(packageName, uniquely, mobile, password).vip
    }
}

@Composable
fun rememberRegisterState(): RegisterState {
    val context = LocalContext.current
    return remember { RegisterState(context) }
}
