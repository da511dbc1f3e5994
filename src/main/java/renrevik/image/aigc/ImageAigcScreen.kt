package renrevik.image.aigc

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.image.aigc.political.PoliticalReviewStatus
import renrevik.image.aigc.political.rememberPoliticalReviewState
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
 * Picks a picture (leaving when none is picked), then shows the editor on it. With
 * needPoliticalReview the picture is reviewed first; a refused one is dropped and the user picks
 * again.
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
    } else if (!needPoliticalReview) {
        ImageAigcScope(picked, removeWatermark, navigateUp).content()
    } else {
        // A new pick (or a recreated screen, whose review state is new) is reviewed again.
        val reviewState = rememberPoliticalReviewState()
        LaunchedEffect(reviewState, picked) {
            reviewState.setImageUri(picked)
        }
        when (val status = reviewState.reviewStatus) {
            is PoliticalReviewStatus.Passed ->
                ImageAigcScope(status.uri, removeWatermark, navigateUp).content()

            PoliticalReviewStatus.NotPassed -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = "图片未通过审核，请重新选择")
                Button(onClick = { uri = null }) {
                    Text(text = "重新选择")
                }
            }

            else -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    }
}
