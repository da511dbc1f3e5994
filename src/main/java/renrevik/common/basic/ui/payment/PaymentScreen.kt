/*
 * Membership checkout. PaymentState loads the products, holds the chosen product and pay method,
 * and runs the payment. The screen shows the products as an endless self-scrolling list, then a
 * pay method row, the pay button and the agreement link.
 */
package renrevik.common.basic.ui.payment

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import renrevik.common.basic.PrivacyType
import renrevik.common.basic.constants.Market
import renrevik.common.basic.ui.payment.state.PayMethod
import renrevik.common.basic.ui.payment.state.PaymentState
import renrevik.common.basic.ui.payment.state.rememberPaymentState
import renrevik.common.basic.ui.payment.tools.autoScroll
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.appendLink
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.basic.widget.ProcessDialogStatus as ProcessStatus

@Composable
fun PaymentScreen(market: Market, navigateUp: () -> Unit, navigateToPrivacyScreen: (PrivacyType) -> Unit) {
    // Remembered with the market and navigateUp; the state also owns processStatus for the dialog
    // at the bottom.
    val state = rememberPaymentState(market, navigateUp)
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { RenrevikTopBar(title = "开通会员", navigateUp = navigateUp) },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Owned here and shared by the LazyColumn and the scroll effect.
            val columnState = rememberLazyListState()
            // Once the products are in, the list scrolls by itself until the page leaves. It never
            // ends, so it runs as an infinite animation: a policy (tests have one) may stop it.
            LaunchedEffect(state.products) {
                // Keyed on products, so the scroll starts when the list arrives and restarts if
                // the list is replaced. An empty list has nothing to scroll.
                if (state.products.isEmpty()) return@LaunchedEffect
                val policy = coroutineContext[InfiniteAnimationPolicy]
                if (policy == null) autoScrollColumn(columnState) else policy.onInfiniteOperation { autoScrollColumn(columnState) }
            }
            // A marquee: the products repeat without end and pass by themselves (autoScroll keeps
            // user scrolling out); a tap chooses one.
            LazyColumn(
                state = columnState,
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Int.MAX_VALUE items make the list practically endless, and index modulo the size
                // maps each item to a product. For example, with 3 products index 7 shows
                // products[1]. While the list is empty, zero items keep the modulo from dividing
                // by zero.
                items(if (state.products.isEmpty()) 0 else Int.MAX_VALUE) { index ->
                    val product = state.products[index % state.products.size]
                    // Compared with ==, so once a product is chosen every repeated copy of it in
                    // the list is highlighted.
                    val selected = product == state.product
                    Card(
                        onClick = { state.product = product },
                        modifier = Modifier.fillMaxWidth(),
                        border = if (selected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null,
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(text = product.name, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                            Text(text = product.description, color = Color.Gray, fontSize = 12.sp)
                            Row(verticalAlignment = Alignment.Bottom) {
                                // Formatted to two decimals under the default locale; for example,
                                // 12.5 is shown as ¥12.50.
                                Text(text = "¥%.2f".format(product.actualPrice), fontSize = 22.sp)
                                // The original price is struck through beside the actual price.
                                Text(
                                    text = "¥%.2f".format(product.originPrice),
                                    modifier = Modifier.padding(start = 8.dp),
                                    color = Color.Gray,
                                    textDecoration = TextDecoration.LineThrough,
                                )
                            }
                        }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // One radio row per PayMethod entry, in declaration order; the whole row is
                // selectable.
                PayMethod.entries.forEach { method ->
                    Row(
                        modifier = Modifier
                            .selectable(selected = state.payMethod == method, onClick = { state.payMethod = method })
                            .padding(end = 24.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null, so the radio button takes no clicks of its own and the
                        // selectable row handles them.
                        RadioButton(selected = state.payMethod == method, onClick = null)
                        Text(text = method.title, modifier = Modifier.padding(start = 4.dp))
                    }
                }
            }
            // Disabled until a product is chosen, so payment never runs without one.
            Button(
                onClick = paymentAction(state),
                enabled = state.product != null,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(text = "立即支付")
            }
            val agreement = buildAnnotatedString {
                append("支付即表示同意")
                // appendLink adds clickable agreement text that opens the VIP document.
                appendLink("《会员服务协议》") { navigateToPrivacyScreen(PrivacyType.VIP) }
            }
            Text(
                text = agreement,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = 16.dp),
                fontSize = 12.sp,
            )
        }
        // Shows the payment's progress or the server's message; dismissing it only resets the
        // status.
        ProcessDialog(
            status = state.processStatus,
            onDismiss = { state.processStatus = ProcessStatus.Dismiss },
        )
    }
}

/**
 * Waits 300 ms, then calls autoScroll repeatedly until the effect's coroutine is cancelled, which
 * happens when the products change or the page leaves.
 */
private suspend fun CoroutineScope.autoScrollColumn(columnState: LazyListState) {
    delay(300)
    while (isActive) {
        columnState.autoScroll()
    }
}

/**
 * Wraps state.payment in a new lambda, so the button calls the state's payment at click time.
 */
private fun paymentAction(state: PaymentState): () -> Unit {
    return {
        state.payment()
    }
}
