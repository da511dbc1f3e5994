/*
 * Draws a circle that is outlined in gray when unticked, and filled with the primary color and
 * showing an onPrimary check when ticked. A tap anywhere on the box toggles it.
 */
package renrevik.common.basic.widget

import androidx.compose.foundation.border
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * A round tick box that fits the small sizes the agreement rows give it.
 */
@Composable
fun RenrevikCheckBox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Read once so the border and the fill share one color.
    val color = MaterialTheme.colorScheme.primary
    // Clipping comes before background and toggleable so the fill and the press ripple stay inside
    // the circle; toggleable reports the flipped value with a checkbox role.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .border(1.dp, if (checked) color else Color.Gray, CircleShape)
            .background(if (checked) color else Color.Transparent)
            .toggleable(value = checked, role = Role.Checkbox, onValueChange = onCheckedChange),
    ) {
        if (checked) {
            Icon(imageVector = Icons.Filled.Check, contentDescription = null, tint = MaterialTheme.colorScheme.onPrimary)
        }
    }
}
