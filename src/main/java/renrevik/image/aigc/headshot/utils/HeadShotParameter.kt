package renrevik.image.aigc.headshot.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize

/**
 * One ID-photo format: its print size in millimetres, its pixel size, the file size it asks for and
 * the background colours it allows.
 */
data class HeadShotParameter(
    val id: Int,
    val name: String,
    val sizeMm: IntSize,
    val sizePx: IntSize,
    val dpi: Int = 300,
    val fileSize: String,
    val backgroundColors: List<Color>,
)

/**
 * A named group of format ids.
 */
data class HeadShotParameterDistinguish(
    val name: String,
    val ids: List<Int>,
)
