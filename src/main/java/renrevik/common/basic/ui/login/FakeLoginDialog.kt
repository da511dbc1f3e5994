/*
 * Shows a spinner with a fixed label and calls navigateUp after one second. No request is made and
 * nothing is stored.
 */
package renrevik.common.basic.ui.login

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * A short "logging in" progress that closes itself.
 */
@Composable
fun FakeLoginDialog(navigateUp: () -> Unit) {
    // Keyed on Unit, so the timer starts once, when the dialog enters composition. If the dialog
    // leaves sooner, the coroutine is cancelled and navigateUp is not called.
    LaunchedEffect(Unit) {
        delay(1.seconds)
        navigateUp()
    }
    Surface(shape = RoundedCornerShape(16.dp)) {
        Row(modifier = Modifier.padding(24.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator()
            Text("登录中", modifier = Modifier.padding(start = 16.dp))
        }
    }
}
