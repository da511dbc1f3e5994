/*
 * Supplies the home icons: a person icon for the mine button and a sheet arrow picked by
 * DragValue. The arrow cross-animates through AnimatedContent when the value changes. No icon has
 * a content description.
 */
package com.renrevik.aimage.ui.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val personIcon: @Composable () -> Unit = { Icon(Icons.Filled.Person, contentDescription = null) }

/**
 * As an AnimatedContentScope extension, it can only be called inside AnimatedContent's content
 * lambda. The when must cover every DragValue entry.
 */
internal val dragArrow: @Composable AnimatedContentScope.(DragValue) -> Unit = { dragValue ->
    when (dragValue) {
        DragValue.Start -> Icon(Icons.Filled.KeyboardArrowUp, contentDescription = null)
        DragValue.End -> Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
    }
}

/**
 * The mine button's person icon.
 */
@Composable
internal fun mineIcon() = personIcon()

/**
 * The sheet's arrow, animated when the drag value changes.
 */
@Composable
internal fun dragArrowIcon(dragValue: DragValue) {
    // A transition runs each time dragValue differs from the previous target. The label names the
    // animation for tooling.
    AnimatedContent(targetState = dragValue, label = "dragArrowIcon") { dragArrow(it) }
}
