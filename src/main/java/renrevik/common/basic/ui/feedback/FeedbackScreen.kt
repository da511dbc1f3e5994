package renrevik.common.basic.ui.feedback

import androidx.compose.runtime.Composable

// SKELETON: to be written
@Composable
fun FeedbackScreen(navigateUp: () -> Unit) {
}
