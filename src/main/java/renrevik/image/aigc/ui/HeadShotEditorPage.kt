/*
 * Drives the headshot editor screen from the editor state remembered for the given id, animating
 * between a photo picker and the processing view according to the state's status. A picked image
 * is passed to the state's process method, and the processing view receives the bitmap carried by
 * the Processing status. A progress dialog, an exit confirmation and a confetti overlay are
 * layered on top, each shown from state or local flags. Back presses leave at once while picking
 * but ask for confirmation while processing.
 */
package renrevik.image.aigc.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import renrevik.common.basic.widget.BasicAnimateContent
import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.image.aigc.headshot.HeadEditorStatus
import renrevik.image.aigc.headshot.HeadShotProcessingContent
import renrevik.image.aigc.headshot.rememberHeadEditorState
import renrevik.image.basic.ImagePicker
import renrevik.image.basic.widget.EditingHandlerBackDialog

@Composable
internal fun HeadShotEditorPage(
    id: Int,
    navigateUp: () -> Unit,
) {
    // Set both by the processing view's back callback and by the system back handler, and cleared
    // only when the confirmation dialog is dismissed.
    var openBackHandlerDialog by remember { mutableStateOf(false) }
    val state = rememberHeadEditorState(id)

    BasicAnimateContent(
        targetState = state.status,
        modifier = Modifier.fillMaxSize(),
    ) { status ->
        when (status) {
            HeadEditorStatus.PickPhoto -> ImagePicker(
                modifier = Modifier.fillMaxSize(),
                autoBack = true,
                navigateUp = navigateUp,
                onSelected = state::process,
            )

            is HeadEditorStatus.Processing -> {
                HeadShotProcessingContent(
                    bitmap = status.imageBitmap,
                    state = state,
                    onBack = { openBackHandlerDialog = true },
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }

    // Dismissing writes Dismiss back into the shared state rather than a local flag.
    ProcessDialog(
        status = state.processing,
        onDismiss = { state.processing = ProcessDialogStatus.Dismiss },
    )
    if (openBackHandlerDialog) {
        EditingHandlerBackDialog(
            hintText = "正在编辑证件照，确认退出？",
            onDismissRequest = { openBackHandlerDialog = false },
            navigateUp = navigateUp,
        )
    }

    if (state.downloadSuccess) {
        // Clearing downloadSuccess on completion lets the confetti play once per successful
        // download.
        ConfettiBox(
            modifier = Modifier.fillMaxSize(),
            onCompletion = { state.downloadSuccess = false },
        )
    }

    // Mirrors the status branches above, so that leaving the Processing status always requires
    // confirmation.
    BackHandler {
        when (state.status) {
            HeadEditorStatus.PickPhoto -> navigateUp()
            is HeadEditorStatus.Processing -> openBackHandlerDialog = true
        }
    }
}
