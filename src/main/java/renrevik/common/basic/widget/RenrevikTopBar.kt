/*
 * A centered top app bar with the given title and a back arrow that calls navigateUp.
 */
package renrevik.common.basic.widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * CenterAlignedTopAppBar is experimental in Material 3, so using it needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RenrevikTopBar(title: String, navigateUp: () -> Unit) {
    CenterAlignedTopAppBar(
        title = { Text(text = title) },
        navigationIcon = {
            IconButton(onClick = navigateUp) {
                // Unlike the account header's arrow, this one carries a spoken label.
                Icon(imageVector = Icons.Filled.KeyboardArrowLeft, contentDescription = "返回")
            }
        },
    )
}
