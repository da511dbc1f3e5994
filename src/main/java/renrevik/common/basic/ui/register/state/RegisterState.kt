package renrevik.common.basic.ui.register.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

// SKELETON: to be written
class RegisterState(private val context: Context) {
    var mobile by mutableStateOf("")
    var verifyMobile by mutableStateOf("")
    var password by mutableStateOf("")
    var verifyPassword by mutableStateOf("")
    var privacyAgree by mutableStateOf(false)
    var processStatus by mutableStateOf<ProcessStatus>(ProcessStatus.Dismiss)
    fun register(popUpToHome: () -> Unit) {}
}

@Composable
fun rememberRegisterState(): RegisterState {
    val context = LocalContext.current
    return remember { RegisterState(context) }
}
