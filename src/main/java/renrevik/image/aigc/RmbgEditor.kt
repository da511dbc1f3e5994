package renrevik.image.aigc

import androidx.compose.runtime.Composable

// The cut-out comes back with transparency; the contrast box draws it on a checkerboard.
@Composable
fun ImageAigcScope.RmbgEditor() = AImageEditor(ImageAigcRoutes.RemoveBackground, "/image/rmbg")
