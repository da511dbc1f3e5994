package renrevik.common.basic.ui.mine

import androidx.compose.runtime.Composable
import renrevik.common.basic.PrivacyType

// SKELETON: to be written
@Composable
fun MineScreen(
    wechatAppId: String,
    navigateUp: () -> Unit,
    navigateToAboutScreen: () -> Unit,
    navigateToFeedbackScreen: () -> Unit,
    navigateToPrivacyScreen: (PrivacyType) -> Unit,
    navigateToLoginScreen: () -> Unit,
    navigateToDeleteAccountScreen: () -> Unit,
) {
}
