/*
 * Renders a dialog chosen by ProcessDialogStatus: a spinner while processing, an alert with a
 * close button for a message, and nothing on Dismiss.
 */
package renrevik.common.basic.widget

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog

@Composable
fun ProcessDialog(status: ProcessDialogStatus, onDismiss: () -> Unit) {
    when (status) {
        ProcessDialogStatus.Processing -> {
            // Here onDismiss fires on back press or an outside tap.
            Dialog(onDismiss) {
                CircularProgressIndicator()
            }
        }

        is ProcessDialogStatus.Message -> {
            // The empty onDismissRequest keeps back press and outside taps from closing the alert,
            // so only the button calls onDismiss.
            AlertDialog(
                onDismissRequest = {},
                confirmButton = { TextButton(onDismiss) { Text("閉じる") } },
                text = { Text(status.msg) }
            )
        }

        ProcessDialogStatus.Dismiss -> {}
    }
}
