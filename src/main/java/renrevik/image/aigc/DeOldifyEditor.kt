/*
 * The colorizing editor: the shared page sent to /image/deoldify.
 */
package renrevik.image.aigc

import androidx.compose.runtime.Composable

@Composable
fun ImageAigcScope.DeOldifyEditor() = AImageEditor(ImageAigcRoutes.DeOldify, "/image/deoldify")
