/*
 * Collects free text and posts it with the app's package name and the device id. A dialog shows
 * progress or the server's error, and on success the user is thanked and the screen goes back. The
 * text and dialog state live in remember, so they survive recomposition but are lost when the
 * screen leaves the composition.
 */
package renrevik.common.basic.ui.feedback

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import renrevik.common.basic.datasource.uniquely
import renrevik.common.basic.protocol.feedback.FeedbackReply
import renrevik.common.basic.protocol.feedback.FeedbackRequest
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.postCatchError
import renrevik.common.basic.service.client.serviceMessage
import renrevik.common.basic.tools.toast
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikTopBar

/**
 * Sends the typed text as feedback and leaves; blank text is refused before anything is sent.
 */
@Composable
fun FeedbackScreen(navigateUp: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the typed text. It is kept after a failed send, so the user can try again without
    // retyping.
    var content by remember { mutableStateOf("") }
    // Starts dismissed, becomes Processing during the call and becomes a Message on failure; the
    // dialog at the bottom renders whichever is current.
    var status by remember { mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss) }

    Scaffold(topBar = { RenrevikTopBar("意见反馈", navigateUp) }) {
        Column(modifier = Modifier.padding(it).padding(16.dp)) {
            OutlinedTextField(
                value = content,
                onValueChange = { content = it },
                label = { Text("请描述您的问题或建议") },
                minLines = 5,
                modifier = Modifier.fillMaxWidth(),
            )
            Button(
                onClick = {
                    if (content.isBlank()) {
                        // Text made only of whitespace counts as empty too, so nothing is sent and
                        // the dialog never opens.
                        context.toast("请填写反馈内容")
                        return@Button
                    }
                    // Main named here: the toast and the navigation after the call need the main thread.
                    scope.launch(Dispatchers.Main) {
                        status = ProcessDialogStatus.Processing
                        // runCatching also catches a failure in uniquely() or in decoding the
                        // reply. Every failed path therefore ends in a Message status instead of
                        // escaping the coroutine.
                        runCatching {
                            ktorClient.postCatchError<FeedbackRequest, FeedbackReply>(
                                "/feedback",
                                FeedbackRequest(context.packageName, context.uniquely(), content),
                            )
                        }.onSuccess {
                            // The dialog is closed before the toast and navigation, so the next
                            // visit does not start from a Processing state.
                            status = ProcessDialogStatus.Dismiss
                            context.toast("感谢您的反馈")
                            navigateUp()
                        }.onFailure {
                            // serviceMessage turns the throwable into the text the dialog shows.
                            status = ProcessDialogStatus.Message(it.serviceMessage)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            ) {
                Text("提交")
            }
        }
    }

    // Its dismiss callback resets the status, so a shown message closes when the user dismisses
    // it.
    ProcessDialog(status) { status = ProcessDialogStatus.Dismiss }
}
