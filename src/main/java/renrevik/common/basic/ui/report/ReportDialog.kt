/*
 * Shows a report dialog whose radio rows pick one of four fixed reasons. Submitting posts a
 * ReportRequest with the package name, the context's uniquely value and the reason to /report. It
 * toasts either success or the failure's serviceMessage, then navigates up. Cancelling just
 * navigates up.
 */
package renrevik.common.basic.ui.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import renrevik.common.basic.datasource.uniquely
import renrevik.common.basic.protocol.feedback.ReportReply
import renrevik.common.basic.protocol.feedback.ReportRequest
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.postCatchError
import renrevik.common.basic.service.client.serviceMessage
import renrevik.common.basic.tools.toast

/**
 * These labels are both shown and sent as the reason; the first is preselected, so submitting
 * without a tap sends it.
 */
private val reasons = listOf("色情低俗", "政治敏感", "违法违规", "其他")

/**
 * Drawn inside the dialog destination's window. The chosen reason is sent, the outcome shown as a
 * toast, and the dialog closes either way.
 */
@Composable
fun ReportDialog(navigateUp: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var reason by remember { mutableStateOf(reasons.first()) }

    Surface(shape = RoundedCornerShape(16.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("举报", style = MaterialTheme.typography.titleLarge)
            reasons.forEach {
                // The whole row is the click target, so the radio button gets onClick = null and
                // only mirrors the selection; selectable also marks the row as selected for
                // accessibility.
                Row(
                    modifier = Modifier.fillMaxWidth().selectable(it == reason) { reason = it },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = it == reason, onClick = null)
                    Text(it)
                }
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(navigateUp) { Text("取消") }
                TextButton(onClick = {
                    // Main named here: the toast and the navigation after the call need the main thread.
                    scope.launch(Dispatchers.Main) {
                        // runCatching turns any error thrown by the post into onFailure, so the
                        // dialog still closes instead of the coroutine failing.
                        runCatching {
                            ktorClient.postCatchError<ReportRequest, ReportReply>(
                                "/report",
                                ReportRequest(context.packageName, context.uniquely(), reason),
                            )
                        }.onSuccess { context.toast("举报已提交") }
                            .onFailure { context.toast(it.serviceMessage) }
                        // The dialog closes only after the request has finished, so a slow post
                        // keeps it open with no progress shown.
                        navigateUp()
                    }
                }) { Text("提交") }
            }
        }
    }
}
