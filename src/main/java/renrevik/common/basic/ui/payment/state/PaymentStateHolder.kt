package renrevik.common.basic.ui.payment.state

import android.content.Context
import renrevik.common.basic.constants.Market

// SKELETON: to be written
class PaymentState(private val context: Context, private val market: Market, private val navigateUp: () -> Unit) {
    fun payment() {}
}
