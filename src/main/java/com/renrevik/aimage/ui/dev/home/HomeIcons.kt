/*
 * Holds shared composable icon lambdas: a person icon and a drag arrow that points up at
 * DragValue.Start and down at DragValue.End.
 */
package com.renrevik.aimage.ui.dev.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object HomeIcons {
  /**
   * The null content description leaves this icon without an accessibility label.
   */
  internal val personIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Person, null)
  }

  // Arrow icon shown for the current drag position
  internal val dragArrow: @Composable AnimatedContentScope.(DragValue) -> Unit = { target ->
    when (target) {
      DragValue.Start -> {
        Icon(Icons.Filled.KeyboardArrowUp, null)
      }
      DragValue.End -> {
        Icon(Icons.Filled.KeyboardArrowDown, null)
      }
    }
  }
}
