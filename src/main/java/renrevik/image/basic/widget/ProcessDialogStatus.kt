package renrevik.image.basic.widget

/**
 * Sealed, so the when in BasicProcessDialog must cover every new case.
 */
sealed interface ProcessDialogStatus {
    data object Processing : ProcessDialogStatus
    data class Message(val msg: String) : ProcessDialogStatus
    data object Dismiss : ProcessDialogStatus
}
