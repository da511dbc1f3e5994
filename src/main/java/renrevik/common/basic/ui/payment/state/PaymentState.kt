package renrevik.common.basic.ui.payment.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import renrevik.common.basic.constants.Market

@Composable
fun rememberPaymentState(market: Market, navigateUp: () -> Unit): PaymentState {
    val context = LocalContext.current
    return remember { PaymentState(context, market, navigateUp) }
}
