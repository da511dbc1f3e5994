/*
 * Pairs a display name and image resource id with an ImageAigcRoutes destination.
 */
package com.renrevik.aimage.ui.home

import renrevik.image.aigc.ImageAigcRoutes

data class AIEffectItem(val name: String, val imageRes: Int, val route: ImageAigcRoutes)
