/*
 * The two drag positions that HomeIcons turns into up or down arrows.
 */
package com.renrevik.aimage.ui.dev.home

enum class DragValue {
    Start, End
}
