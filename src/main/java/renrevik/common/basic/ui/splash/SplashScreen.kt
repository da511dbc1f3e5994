package renrevik.common.basic.ui.splash

import androidx.compose.runtime.Composable
import renrevik.common.basic.PrivacyType

// SKELETON: to be written
@Composable
fun SplashScreen(popUpSplashToHome: () -> Unit, navigateToPrivacyScreen: (PrivacyType) -> Unit) {
}
