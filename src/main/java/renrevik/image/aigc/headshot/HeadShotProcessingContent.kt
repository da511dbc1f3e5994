/*
 * Shows the ID photo being made. Until the cut-out arrives it shows the picked picture. After that
 * it shows state.photo rendered on the chosen background colour, rebuilt whenever the person or
 * the colour changes. The swatches write state.backgroundColor, and the save button hands off to
 * state.download.
 */
package renrevik.image.aigc.headshot

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikTopBar

/**
 * The picture (then the cut-out person) on the chosen background colour, in the format's shape, with
 * the format's colours to choose from and a save button.
 */
@Composable
fun HeadShotProcessingContent(
    bitmap: ImageBitmap,
    state: HeadEditorState,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val parameter = state.parameter
    val person = state.person
    // photo() renders a full-size bitmap, so it is cached and redone only when the person or the
    // colour changes. The value is null while there is no cut-out, and the raw picture shows
    // instead.
    val preview = remember(person, state.backgroundColor) { person?.let { state.photo(it).asImageBitmap() } }
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        RenrevikTopBar(parameter.name, onBack)
        // The frame takes the format's aspect ratio, for example 295/413 ≈ 0.714. Crop fills it:
        // the preview already has that ratio and shows whole, while the raw picture is cropped to
        // it.
        Image(
            bitmap = preview ?: bitmap,
            contentDescription = "证件照",
            modifier = Modifier
                .padding(32.dp)
                .weight(1f)
                .aspectRatio(parameter.sizePx.width / parameter.sizePx.height.toFloat()),
            contentScale = ContentScale.Crop,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            parameter.backgroundColors.forEachIndexed { index, color ->
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .border(2.dp, if (color == state.backgroundColor) Color.Yellow else Color.Gray, CircleShape)
                        .padding(4.dp)
                        .background(color, CircleShape)
                        .clickable { state.backgroundColor = color },
                ) {
                    // Swatches are numbered from 1.
                    Text(text = "${index + 1}", modifier = Modifier.align(Alignment.Center), color = Color.Gray)
                }
            }
        }
        Button(
            onClick = state::download,
            enabled = person != null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
        ) {
            Text(text = "保存")
        }
    }
}
