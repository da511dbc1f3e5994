/*
 * After a 300 ms pause, calls autoScroll on the list state again and again until the enclosing
 * coroutine scope is cancelled.
 */
package com.renrevik.aimage.ui.payment

import androidx.compose.foundation.lazy.LazyListState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import renrevik.common.basic.ui.payment.tools.autoScroll

suspend fun CoroutineScope.scrollWhileActive(
    columnState: LazyListState
) {
    delay(300L)
    while (isActive) {
        columnState.autoScroll()
    }
}
