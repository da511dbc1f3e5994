package renrevik.common.basic.ui.report

import androidx.compose.runtime.Composable

// SKELETON: to be written
@Composable
fun ReportDialog(navigateUp: () -> Unit) {
}
