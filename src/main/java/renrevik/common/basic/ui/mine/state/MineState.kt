package renrevik.common.basic.ui.mine.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberMineState(): MineState {
    val context = LocalContext.current
    return remember { MineState(context) }
}
