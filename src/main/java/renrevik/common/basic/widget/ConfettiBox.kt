/*
 * Animates progress from 0 to 1 once, linearly over 1500 ms, and redraws every piece from that
 * value on each frame.
 */
package renrevik.common.basic.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import kotlin.random.Random

/**
 * A short burst of falling confetti over the given area; onCompletion runs when it has fallen.
 */
@Composable
fun ConfettiBox(
    modifier: Modifier = Modifier,
    onCompletion: () -> Unit,
) {
    val colors = listOf(Color(0xFFE53935), Color(0xFFFDD835), Color(0xFF43A047), Color(0xFF1E88E5), Color(0xFF8E24AA))
    // x is a fraction of the width, speed lies from 0.5 to 1, and the colors cycle; the pieces are
    // remembered so they keep their place across recompositions.
    val pieces = remember {
        List(80) { Triple(Random.nextFloat(), Random.nextFloat() * 0.5f + 0.5f, colors[it % colors.size]) }
    }
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(durationMillis = 1500, easing = LinearEasing))
        onCompletion()
    }
    Canvas(modifier = modifier) {
        pieces.forEach { (x, speed, color) ->
            val y = (progress.value * speed * 1.5f - 0.2f) * size.height
            drawRect(color, topLeft = Offset(x * size.width, y), size = Size(12f, 20f))
        }
    }
}
