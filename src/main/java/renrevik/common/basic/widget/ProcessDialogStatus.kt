package renrevik.common.basic.widget

/**
 * Sealed, so the when in ProcessDialog must cover every new case.
 */
sealed interface ProcessDialogStatus {
    data object Processing : ProcessDialogStatus
    data class Message(val msg: String) : ProcessDialogStatus
    data object Dismiss : ProcessDialogStatus
}

