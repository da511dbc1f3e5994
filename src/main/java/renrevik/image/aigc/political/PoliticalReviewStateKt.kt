package renrevik.image.aigc.political

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberPoliticalReviewState(): PoliticalReviewState {
    val context = LocalContext.current
    return remember { PoliticalReviewState(context) }
}
