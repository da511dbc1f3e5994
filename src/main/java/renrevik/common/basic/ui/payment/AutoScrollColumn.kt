package renrevik.common.basic.ui.payment

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import renrevik.common.basic.ui.payment.tools.autoScroll

private suspend fun CoroutineScope.autoScrollColumn(columnState: LazyListState) {
    delay(300)
    while (isActive) {
        columnState.autoScroll()
    }
}
