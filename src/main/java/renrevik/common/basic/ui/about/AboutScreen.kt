/*
 * Shows a static About page from resource ids and a version string passed in by the caller.
 * Nothing is loaded or stored, and the back arrow only calls navigateUp.
 */
package renrevik.common.basic.ui.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.RenrevikTopBar

/**
 * The app's icon, name and version at the top, the company name at the bottom.
 */
@Composable
fun AboutScreen(launcherIconRes: Int, appNameRes: Int, versionName: String, companyNameRes: Int, navigateUp: () -> Unit) {
    Scaffold(topBar = { RenrevikTopBar("关于", navigateUp) }) {
        // The Scaffold's padding is applied first, so the content clears the top bar; the page
        // margin is added inside it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With no content description, accessibility services skip the logo; the app name is
            // read from the text below it.
            Image(painterResource(launcherIconRes), contentDescription = null, modifier = Modifier.size(96.dp))
            Text(stringResource(appNameRes), style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(top = 16.dp))
            // The version string is shown exactly as passed, after a fixed label.
            Text("版本 $versionName", style = MaterialTheme.typography.bodyMedium)
            // Takes all the free height in the column, pushing the company name to the bottom
            // edge.
            Spacer(Modifier.weight(1f))
            Text(stringResource(companyNameRes), style = MaterialTheme.typography.bodySmall)
        }
    }
}
