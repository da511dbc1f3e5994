/*
 * Animates an AnchoredDraggableState of DragValue to a target value, suspending while the
 * experimental animateTo call runs.
 */
package com.renrevik.aimage.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateTo

@OptIn(ExperimentalFoundationApi::class)
suspend inline fun animateDragTo(
    state: AnchoredDraggableState<DragValue>,
    value: DragValue
) {
    state.animateTo(value)
}
