package renrevik.common.basic.ui.about

import androidx.compose.runtime.Composable

// SKELETON: to be written
@Composable
fun AboutScreen(launcherIconRes: Int, appNameRes: Int, versionName: String, companyNameRes: Int, navigateUp: () -> Unit) {
}
