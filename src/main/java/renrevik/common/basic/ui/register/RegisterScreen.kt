package renrevik.common.basic.ui.register

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.ui.register.state.rememberRegisterState
import renrevik.common.basic.widget.RenrevikCheckBox
import renrevik.common.basic.widget.ProcessDialog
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
            IconButton(
                onClick = { navigateUp() },
                modifier = Modifier.statusBarsPadding(),
            ) {
                Icon(
                    imageVector = Icons.Filled.KeyboardArrowLeft,
                    contentDescription = null,
                )
            }
            Text(
                text = "Welcome",
                modifier = Modifier.padding(start = 16.dp),
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Italic,
            )
            Text(
                text = "Register",
                modifier = Modifier.padding(start = 16.dp),
                color = Color.DarkGray,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Italic,
            )
            // Every keystroke is written straight into the state with no filtering.
            // KeyboardType.Phone only chooses the soft keyboard and does not stop pasted non-digit
            // text.
            OutlinedTextField(
                value = state.mobile,
                onValueChange = { state.mobile = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text(text = "手机号") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
            OutlinedTextField(
                value = state.verifyMobile,
                onValueChange = { state.verifyMobile = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text(text = "验证手机号") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
            // The mask affects display only; state.password still holds the plain text as typed.
            OutlinedTextField(
                value = state.password,
                onValueChange = { state.password = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text(text = "密码") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
            OutlinedTextField(
                value = state.verifyPassword,
                onValueChange = { state.verifyPassword = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
                label = { Text(text = "验证密码") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                shape = RoundedCornerShape(16.dp),
            )
            Button(
                onClick = { state.register(popUpToHome) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .padding(horizontal = 16.dp),
            ) {
                Text(text = "注册")
            }
            // Takes all height left over after the form, which pushes the agreement row to the
            // bottom of the screen however tall the device is.
            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
            Row(
                modifier = Modifier
                    .align(alignment = Alignment.CenterHorizontally)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The tick is kept in state.privacyAgree, so it survives recomposition as long as
                // the state object does.
                RenrevikCheckBox(
                    checked = state.privacyAgree,
                    onCheckedChange = { state.privacyAgree = it },
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(12.dp),
                )
                val privacyLinkStyles = TextLinkStyles(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.primary,
                    ),
                )
                val userLinkStyles = TextLinkStyles(
                    style = SpanStyle(
                        color = MaterialTheme.colorScheme.primary,
                    ),
                )
                // Only the two bracketed titles are clickable. Each tag equals its visible text,
                // and each link opens its own PrivacyType.
                val userPrivacyText = buildAnnotatedString {
                    append("已阅读并同意")
                    withLink(
                        link = LinkAnnotation.Clickable(
                            tag = "《用户协议》",
                            styles = userLinkStyles,
                            linkInteractionListener = { navigateToPrivacy(PrivacyType.User) },
                        )
                    ) {
                        append("《用户协议》")
                    }
                    append("和")
                    withLink(
                        link = LinkAnnotation.Clickable(
                            tag = "《隐私政策》",
                            styles = privacyLinkStyles,
                            linkInteractionListener = { navigateToPrivacy(PrivacyType.Privacy) },
                        )
                    ) {
                        append("《隐私政策》")
                    }
                }
                Text(
                    text = userPrivacyText,
                    style = TextStyle(color = Color.White),
                    fontSize = 10.sp,
                )
            }
        }
        // Declared after the Column inside the same content lambda, so the dialog is drawn over
        // the form. Dismissing writes ProcessStatus.Dismiss back into the shared state rather than
        // hiding locally, so a later register call can set a new status.
        ProcessDialog(
            status = state.processStatus,
            onDismiss = { state.processStatus = ProcessStatus.Dismiss },
        )
    }
}
