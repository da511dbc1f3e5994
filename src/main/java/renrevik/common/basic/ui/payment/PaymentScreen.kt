package renrevik.common.basic.ui.payment

import androidx.compose.runtime.Composable
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.constants.Market

// SKELETON: to be written
@Composable
fun PaymentScreen(market: Market, navigateUp: () -> Unit, navigateToPrivacyScreen: (PrivacyType) -> Unit) {
}
