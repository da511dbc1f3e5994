/*
 * A no-argument function object that forwards each call to payment on its PaymentState receiver.
 */
package com.renrevik.aimage.ui.payment

import renrevik.common.basic.ui.payment.state.PaymentState

class PaymentAction(
    private val receiver: PaymentState
) : () -> Unit {

    override fun invoke() {
        receiver.payment()
    }

}
