package renrevik.image.aigc

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import renrevik.image.basic.ImagePicker

/**
 * What an editor works on: the picked picture, and whether its saved result goes without the
 * watermark.
 */
class ImageAigcScope(
    val uri: Uri,
    val removeWatermark: Boolean,
    val navigateUp: () -> Unit,
)

/**
 * Picks a picture (leaving when none is picked), then shows the editor on it.
 */
@Composable
fun ImageAigcScreen(
    navigateUp: () -> Unit,
    needPoliticalReview: Boolean = false,
    removeWatermark: Boolean = false,
    content: @Composable ImageAigcScope.() -> Unit,
) {
    var uri by rememberSaveable { mutableStateOf<Uri?>(null) }
    val picked = uri
    if (picked == null) {
        ImagePicker(
            modifier = Modifier.fillMaxSize(),
            autoBack = true,
            navigateUp = navigateUp,
            onSelected = { uri = it },
        )
    } else {
        ImageAigcScope(picked, removeWatermark, navigateUp).content()
    }
}
