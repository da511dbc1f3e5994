package renrevik.common.basic.ui.payment

import renrevik.common.basic.ui.payment.state.PaymentState

private fun paymentAction(state: PaymentState): () -> Unit {
    return {
        state.payment()
    }
}
