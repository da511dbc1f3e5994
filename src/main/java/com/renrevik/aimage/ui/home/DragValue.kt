package com.renrevik.aimage.ui.home

// Define drag state values
enum class DragValue {
    /**
     * Each entry needs a matching branch in dragArrow.
     */
    Start,
    End
}
