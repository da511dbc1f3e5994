/*
 * A thin wrapper over AnimatedContent with a fixed fade.
 */
package renrevik.common.basic.widget

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Cross-fades from one state's content to the next.
 */
@Composable
fun <S> BasicAnimateContent(
    targetState: S,
    modifier: Modifier = Modifier,
    content: @Composable (S) -> Unit,
) {
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "BasicAnimateContent",
    ) {
        // Draw from this argument, not targetState: the outgoing content keeps its old state while
        // it fades.
        content(it)
    }
}
