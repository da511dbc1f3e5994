package renrevik.common.basic.ui.login

import androidx.compose.runtime.Composable
import renrevik.common.basic.PrivacyType

// SKELETON: to be written
@Composable
fun LoginScreen(
    navigateUp: () -> Unit,
    popUpToHome: () -> Unit,
    navigateToRegisterScreen: () -> Unit,
    navigateToPrivacyScreen: (PrivacyType) -> Unit,
) {
}
