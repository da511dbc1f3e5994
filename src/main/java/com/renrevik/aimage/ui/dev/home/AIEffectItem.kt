/*
 * Bundles a name, an Int image reference and an ImageAigcRoutes destination.
 */
package com.renrevik.aimage.ui.dev.home

import renrevik.image.aigc.ImageAigcRoutes

data class AIEffectItem(
    val name: String,
    val imageRes: Int,
    val route: ImageAigcRoutes
)
