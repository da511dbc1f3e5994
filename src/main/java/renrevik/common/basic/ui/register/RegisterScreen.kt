/*
 * Lays out a registration form whose four text fields, privacy agreement flag and status dialog
 * all read from and write back to one remembered state holder. The button hands popUpToHome to
 * that holder's register call, which decides when to navigate.
 */
package renrevik.common.basic.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.ui.register.state.rememberRegisterState
import renrevik.common.basic.widget.AccountButton
import renrevik.common.basic.widget.AccountField
import renrevik.common.basic.widget.PrivacyAgreement
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.WelcomeHeader
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

@Composable
fun RegisterScreen(
    navigateUp: () -> Unit,
    popUpToHome: () -> Unit,
    navigateToPrivacy: (PrivacyType) -> Unit,
) {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
    ) { paddingValues ->
        val state = rememberRegisterState()
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            WelcomeHeader(title = "Register", navigateUp = navigateUp)
            // Each field shows the state value and its callback writes edits straight back, so the
            // state holder keeps the only copy of the input.
            AccountField(state.mobile, { state.mobile = it }, "手机号")
            AccountField(state.verifyMobile, { state.verifyMobile = it }, "验证手机号")
            AccountField(state.password, { state.password = it }, "密码", password = true)
            AccountField(state.verifyPassword, { state.verifyPassword = it }, "验证密码", password = true)
            AccountButton(text = "注册") { state.register(popUpToHome) }
            // The weighted spacer takes the Column's leftover height, pushing the privacy
            // agreement to the bottom.
            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
            PrivacyAgreement(state.privacyAgree, { state.privacyAgree = it }, navigateToPrivacy)
        }
        // Sits outside the Column and is driven only by processStatus; dismissing writes Dismiss
        // back into that shared status.
        ProcessDialog(
            status = state.processStatus,
            onDismiss = { state.processStatus = ProcessStatus.Dismiss },
        )
    }
}
