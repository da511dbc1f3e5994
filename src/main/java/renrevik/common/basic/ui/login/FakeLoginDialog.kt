package renrevik.common.basic.ui.login

import androidx.compose.runtime.Composable

// SKELETON: to be written
@Composable
fun FakeLoginDialog(navigateUp: () -> Unit) {
}
