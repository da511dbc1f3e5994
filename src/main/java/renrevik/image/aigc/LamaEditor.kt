/*
 * Lets the user paint the area to erase over the picture, keeping the strokes in picture pixels so
 * the mask matches the picture at any screen size. Touches are divided down into picture pixels as
 * they arrive. Each frame multiplies them back up to canvas pixels for drawing.
 */
package renrevik.image.aigc

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PointMode
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * The user paints the area to erase over the picture; the strokes go with it as the mask.
 */
@Composable
fun ImageAigcScope.LamaEditor() = AImageEditor(ImageAigcRoutes.LamaCleaner, "/image/lama") { state ->
    val pictureWidth = state.imageBitmap?.width ?: 1
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .semantics { contentDescription = "涂抹要擦除的区域" }
            .pointerInput(pictureWidth) {
                // Strokes are kept in picture pixels.
                fun toPicture(position: Offset) = position * (pictureWidth / size.width.toFloat())
                detectDragGestures(
                    onDragStart = { state.strokes += listOf(toPicture(it)) },
                    onDrag = { change, _ ->
                        state.strokes[state.strokes.lastIndex] = state.strokes.last() + toPicture(change.position)
                    },
                )
            },
    ) {
        // The inverse of toPicture: in the example above the scale is 0.25, so the stored 400
        // draws back at 100, and the brush width shrinks by the same factor.
        val scale = size.width / pictureWidth
        state.strokes.forEach { points ->
            drawPoints(
                points = points.map { it * scale },
                pointMode = PointMode.Polygon,
                color = Color.White.copy(alpha = 0.6f),
                strokeWidth = state.brushWidth * scale,
                cap = StrokeCap.Round,
            )
        }
    }
}
