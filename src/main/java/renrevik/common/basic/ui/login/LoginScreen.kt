/*
 * Login form: mobile and password fields, a login button, a link to register, and the privacy
 * agreement at the bottom. All form state and the request live in LoginState. The screen only
 * binds the fields to it and passes popUpToHome, which runs after a successful login.
 */
package renrevik.common.basic.ui.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.ui.login.state.rememberLoginState
import renrevik.common.basic.widget.AccountButton
import renrevik.common.basic.widget.AccountField
import renrevik.common.basic.widget.PrivacyAgreement
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.WelcomeHeader
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

@Composable
fun LoginScreen(
    navigateUp: () -> Unit,
    popUpToHome: () -> Unit,
    navigateToRegisterScreen: () -> Unit,
    navigateToPrivacyScreen: (PrivacyType) -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { paddingValues ->
        val state = rememberLoginState()
        Column(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The header's back action leaves without logging in.
            WelcomeHeader(title = "Login", navigateUp = navigateUp)
            // Both fields write straight into the state's mutable properties, so each keystroke
            // recomposes from LoginState.
            AccountField(state.mobile, { state.mobile = it }, "手机号")
            AccountField(state.password, { state.password = it }, "密码", password = true)
            // login checks the form first; a refusal is shown as a toast and nothing is sent.
            AccountButton(text = "登录") { state.login(popUpToHome) }
            // Without an account the user registers instead; registering goes home by itself.
            TextButton(
                onClick = navigateToRegisterScreen,
                modifier = Modifier.align(Alignment.End).padding(end = 16.dp),
            ) {
                Text(text = "注册")
            }
            // Pushes the agreement row to the bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))
            PrivacyAgreement(state.privacyAgree, { state.privacyAgree = it }, navigateToPrivacyScreen)
        }
        // Shows the request's progress or error. Dismissing it only resets the status, and the
        // form keeps its values.
        ProcessDialog(
            status = state.processStatus,
            onDismiss = { state.processStatus = ProcessStatus.Dismiss },
        )
    }
}
