package renrevik.common.basic.tools

import androidx.compose.runtime.RememberObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A screen state kept by remember: while it is remembered it owns a coroutine scope on IO, and
 * leaving the composition cancels its work.
 */
abstract class RememberScopeState : RememberObserver {
    protected var rememberScope: CoroutineScope? = null
        private set

    override fun onAbandoned() = onForgotten()

    override fun onForgotten() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onRemembered() {
        // Only one scope per instance; a repeated onRemembered keeps the running one.
        if (rememberScope != null) return
        rememberScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }
}
