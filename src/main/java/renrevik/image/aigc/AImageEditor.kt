/*
 * Builds each AI editor page from an ImageAigcScope. It remembers an AImageBasicState for the
 * scope's uri, calls process with the feature path and save with removeWatermark, and shows
 * processStatus in a ProcessDialog. Back, whether from the system or the top bar, goes through one
 * handler, which asks before leaving once a result exists.
 */
package renrevik.image.aigc

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.image.aigc.states.AImageBasicState
import renrevik.image.aigc.states.rememberAImageBasicState
import renrevik.image.aigc.widget.AImageContrastImageBox
import renrevik.image.basic.widget.EditingHandlerBackDialog

/**
 * The page every AI editor shares: the picture compared with the result, a button sending it to
 * the feature's path and one saving the result. The overlay lies over the picture until there is a
 * result (then the divider can be dragged); leaving with a result asks first.
 */
@Composable
fun ImageAigcScope.AImageEditor(
    route: ImageAigcRoutes,
    path: String,
    overlay: @Composable (AImageBasicState) -> Unit = {},
) {
    val state = rememberAImageBasicState(uri)
    var openBackDialog by remember { mutableStateOf(false) }
    // System back and the top bar arrow both use this, so a result is not dropped without the
    // dialog; with no result it leaves at once.
    val back = { if (state.hasTarget) openBackDialog = true else navigateUp() }
    BackHandler(onBack = back)
    Column(modifier = Modifier.fillMaxSize()) {
        RenrevikTopBar(title = route.name, navigateUp = back)
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            AImageContrastImageBox(state = state, modifier = Modifier.fillMaxSize())
            // The overlay gets the picture's displayed size and is centered like it, so its
            // content lines up with the image; it disappears as soon as a result exists.
            if (state.imageBitmap != null && !state.hasTarget) {
                Box(modifier = Modifier.size(state.imageDpSize)) { overlay(state) }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Enabled whenever the picture has loaded, so processing can run again even when a
            // result exists.
            Button(
                onClick = { state.process(path) },
                modifier = Modifier.weight(1f),
                enabled = state.imageBitmap != null,
            ) { Text(text = "开始处理") }
            Button(
                onClick = { state.save(removeWatermark) },
                modifier = Modifier.weight(1f),
                enabled = state.hasTarget,
            ) { Text(text = "保存") }
        }
    }
    // Closing the dialog from any state sets the status to Dismiss, which draws nothing.
    ProcessDialog(state.processStatus) { state.processStatus = ProcessDialogStatus.Dismiss }
    // Confirming in this dialog calls navigateUp directly, without going back through the handler.
    if (openBackDialog) {
        EditingHandlerBackDialog(
            hintText = "处理结果还未保存，确定退出吗？",
            onDismissRequest = { openBackDialog = false },
            navigateUp = navigateUp,
        )
    }
}
