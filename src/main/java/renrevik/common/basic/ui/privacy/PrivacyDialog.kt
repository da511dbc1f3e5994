package renrevik.common.basic.ui.privacy

import android.widget.Toast

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp

import kotlin.system.exitProcess
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import renrevik.common.basic.PrivacyType

@Composable
fun PrivacyDialog(
    navigateToPrivacy: (PrivacyType) -> Unit,
    onPrivacyAgree: () -> Unit
) {
    Surface {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        AlertDialog(
            onDismissRequest = { },
            title = {
            },
            text = {
                Text(
                    text =
                        buildAnnotatedString {
                            append("请您先阅读并了解")
                            withLink(
                                LinkAnnotation.Clickable(
                                    "《用户协议》",
                                    styles = TextLinkStyles(style = SpanStyle(color = MaterialTheme.colorScheme.primary)),
                                    linkInteractionListener = {
                                        navigateToPrivacy(PrivacyType.User)
                                    }
                                )
                            ) { append("《用户协议》") }
                            append("和")
                            withLink(
                                LinkAnnotation.Clickable(
                                    "《隐私政策》",
                                    styles = TextLinkStyles(style = SpanStyle(color = MaterialTheme.colorScheme.primary)),
                                    linkInteractionListener = {
                                        navigateToPrivacy(PrivacyType.Privacy)
                                    }
                                )
                            ) { append("《隐私政策》") }
                            append("我们将严格按照上述协议为您提供服务，保护您的信息安全，点击“同意”即表示您已阅读并同意全部条款，可以继续使用我们的产品和服务。")
                        },
                    style = TextStyle(color = Color.White)
                )
            },
            confirmButton = {
                TextButton(
                    onClick = onPrivacyAgree
                ) {
                    Text("同意")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        Toast.makeText(
                            context,
                            "由于拒绝隐私政策与用户协议，即将退出本应用。",
                            Toast.LENGTH_SHORT
                        ).show()
                        // Give the toast time to show before the process is terminated
                        scope.launch {
                            delay(2.seconds)
                            exitProcess(0)
                        }
                    },
                    modifier = Modifier.padding(end = 16.dp)
                ) {
                    Text("不同意")
                }
            }
        )
    }
}
