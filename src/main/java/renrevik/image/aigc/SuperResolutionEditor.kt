/*
 * Opens the shared AI editor on the super-resolution service path.
 */
package renrevik.image.aigc

import androidx.compose.runtime.Composable

@Composable
fun ImageAigcScope.SuperResolutionEditor() = AImageEditor(ImageAigcRoutes.SuperResolution, "/image/super_resolution")
