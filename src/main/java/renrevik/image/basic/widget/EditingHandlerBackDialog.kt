/*
 * Asks for confirmation before leaving an edit, showing hintText with a leave button and a cancel
 * button.
 */
package renrevik.image.basic.widget

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Asks before leaving an edit; confirming leaves through navigateUp.
 */
@Composable
fun EditingHandlerBackDialog(
    hintText: String,
    onDismissRequest: () -> Unit,
    navigateUp: () -> Unit,
) {
    // Confirming closes the dialog first and then navigates up. Dismissing outside or cancelling
    // only closes it.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        text = { Text(text = hintText) },
        confirmButton = {
            TextButton(onClick = {
                onDismissRequest()
                navigateUp()
            }) { Text(text = "退出") }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) { Text(text = "取消") }
        },
    )
}
