/*
 * Shows a before/after comparison of two bitmaps from AImageBasicState. The generated target image
 * fills the inner box. The original image is drawn over it, clipped by ImageClipShape(offsetX),
 * and a white vertical divider marks the split. offsetX is written by dragging, by the automatic
 * sweep and by the reset, and both the clip and the divider read it. The inner box's measured
 * width sets minOffset, which limits offsetX to the range minOffset..0 and also starts the sweep,
 * so the box must be measured before any animation can run.
 */
package renrevik.image.aigc.widget

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import renrevik.image.aigc.states.AImageBasicState

@Composable
fun AImageContrastImageBox(
    state: AImageBasicState,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.onSizeChanged {
            // Reports every newly measured size of the outer box to the state.
            state.initBoxSize(it)
        },
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        val dividerWidth = 4.dp
        // The divider width in pixels is subtracted from the image width so the divider stops
        // fully inside the image at the left edge.
        val dividerWidthPx = with(density) { dividerWidth.toPx() }
        // Horizontal shift of the divider in pixels: 0 puts it at the right edge because of
        // CenterEnd alignment, and minOffset puts it at the left edge.
        var offsetX by remember { mutableIntStateOf(0) }
        var minOffset by remember { mutableIntStateOf(0) }
        // Keyed on offsetX, so a new ImageClipShape is built each time the split moves.
        val clipShape = remember(offsetX) {
            derivedStateOf { ImageClipShape(offsetX) }
        }
        Box(
            modifier = Modifier
                .size(
                    state.imageDpSize
                )
                .onSizeChanged {
                    // Example: a 1000 px wide image with a 10 px divider gives minOffset -990.
                    minOffset = -(it.width - dividerWidthPx.roundToInt())
                }
                .draggable(
                    state = rememberDraggableState { delta ->
                        offsetX =
                            (offsetX + delta.roundToInt()).let { if (it > 0) 0 else it }
                                .let {
                                    // Clamps the result to minOffset..0. With minOffset -990, a
                                    // drag of -30 from -980 stops at -990, and a drag of +20 from
                                    // -5 stops at 0.
                                    if (it < minOffset) minOffset else it
                                }
                    },
                    orientation = Orientation.Horizontal,
                    enabled = state.hasTarget
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Drawn first so it sits underneath the clipped original image.
            state.targetImageBitmap?.let {
                Image(
                    bitmap = it,
                    contentDescription = "Image",
                    modifier = Modifier
                        .fillMaxSize()
                        .withTransparentBackground(),
                    contentScale = ContentScale.FillBounds
                )
            }
            // Nothing below, including the reset and the divider, is composed while the original
            // bitmap is null.
            state.imageBitmap?.let {
                // 没有生成结果时，需要还原拖拽进度
                LaunchedEffect(state.hasTarget) {
                    if (!state.hasTarget) offsetX = 0
                }
                Image(
                    bitmap = it,
                    contentDescription = "Origin Image",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(clipShape.value),
                    contentScale = ContentScale.FillBounds
                )
                // 有生成结果时，需要动画对比效果
                if (state.hasTarget) {
                    // Restarts whenever minOffset changes, such as after a resize. Nothing runs
                    // while minOffset is still 0 before measurement.
                    LaunchedEffect(minOffset) {
                        if (minOffset < 0) {
                            // Sweeps from the right edge to the left over 3 s, and each frame sets
                            // offsetX, so the clip and the divider move together.
                            animate(
                                initialValue = 0f,
                                targetValue = minOffset.toFloat(),
                                animationSpec = tween(durationMillis = 3000)
                            ) { value, _ ->
                                offsetX = value.roundToInt()
                            }
                        }
                    }
                    // Shifted left from the right edge by the same offsetX that drives the clip,
                    // which keeps the line on the split.
                    VerticalDivider(
                        modifier = Modifier
                            .fillMaxHeight()
                            .align(Alignment.CenterEnd)
                            .offset { IntOffset(offsetX, 0) },
                        thickness = dividerWidth,
                        color = Color.White
                    )
                }
            }
        }
    }
}
