/*
 * Scrolls a ScrollableState forward by SCROLL_DX pixels in one animation while user drags are
 * blocked.
 */
package renrevik.common.basic.ui.payment.tools

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollableState

suspend fun ScrollableState.autoScroll(
    animationSpec: AnimationSpec<Float> = tween(durationMillis = 800, easing = LinearEasing)
) {
    // Holds how far the animation has actually moved the content. Each frame asks only for the
    // difference, and if scrollBy consumes less, the remainder is requested again on the next
    // frame.
    var previousValue = 0f
    scroll(scrollPriority = MutatePriority.PreventUserInput) {
        animate(0f, SCROLL_DX, animationSpec = animationSpec) { value, velocity ->
            previousValue += scrollBy(value - previousValue)
        }
    }
}

const val SCROLL_DX = 200f
