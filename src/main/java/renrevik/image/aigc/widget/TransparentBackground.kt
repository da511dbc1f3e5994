package renrevik.image.aigc.widget

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.dp

/**
 * Draws a grey and white checkerboard behind the content, so transparent pixels show as such.
 */
fun Modifier.withTransparentBackground(): Modifier = drawBehind {
    val cell = 8.dp.toPx()
    drawRect(Color.White)
    clipRect {
        for (row in 0..(size.height / cell).toInt()) {
            for (column in row % 2..(size.width / cell).toInt() step 2) {
                drawRect(Color.LightGray, Offset(column * cell, row * cell), Size(cell, cell))
            }
        }
    }
}
