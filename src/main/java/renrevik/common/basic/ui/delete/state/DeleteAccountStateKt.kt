@file:JvmName("DeleteAccountStateKt")

package renrevik.common.basic.ui.delete.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberDeleteAccountState(): DeleteAccountState {
    val context = LocalContext.current
    // No keys, so the context from the first composition is kept for this state's lifetime.
    return remember { DeleteAccountState(context) }
}
