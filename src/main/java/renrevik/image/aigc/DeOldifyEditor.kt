package renrevik.image.aigc

import androidx.compose.runtime.Composable

// SKELETON: to be written
@Composable
fun ImageAigcScope.DeOldifyEditor() {
}
