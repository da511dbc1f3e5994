package com.renrevik.aimage.ui.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Null description marks the icon decorative, so accessibility services skip it.
 */
internal val lambda1: @Composable () -> Unit = { Icon(Icons.Filled.Person, contentDescription = null) }

/**
 * The when is exhaustive over DragValue, so a new entry will not compile until it gets an icon
 * here.
 */
internal val lambda2: @Composable AnimatedContentScope.(DragValue) -> Unit = { dragValue ->
    when (dragValue) {
        DragValue.Start -> Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
        DragValue.End -> Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
    }
}

/**
 * The mine button's person icon.
 */
@Composable
internal fun bannerIcon() = lambda1()

/**
 * The sheet's arrow, animated when the drag value changes.
 */
@Composable
internal fun bannerIcon(dragValue: DragValue) {
    AnimatedContent(targetState = dragValue, label = "bannerIcon") { lambda2(it) }
}
