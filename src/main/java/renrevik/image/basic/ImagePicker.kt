/*
 * Opens the system photo picker for images as soon as it is shown and passes a picked uri to
 * onSelected. A cancel either leaves through navigateUp when autoBack is set or stays on a button
 * that opens the picker again.
 */
package renrevik.image.basic

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Opens the system photo picker at once. Picking nothing leaves through navigateUp when autoBack is
 * set; otherwise the button opens the picker again.
 */
@Composable
fun ImagePicker(
    modifier: Modifier = Modifier,
    autoBack: Boolean,
    navigateUp: () -> Unit,
    onSelected: (Uri) -> Unit,
) {
    // PickVisualMedia delivers null when the user backs out without picking.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            onSelected(uri)
        } else if (autoBack) {
            navigateUp()
        }
    }
    val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    // Keyed on Unit, so the picker opens once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        launcher.launch(request)
    }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Button(onClick = { launcher.launch(request) }) {
            Text(text = "选择图片")
        }
    }
}
