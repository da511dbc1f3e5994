/*
 * The face editor: the shared page sent to /image/face_restoration.
 */
package renrevik.image.aigc

import androidx.compose.runtime.Composable

@Composable
fun ImageAigcScope.FaceRestorationEditor() = AImageEditor(ImageAigcRoutes.FaceRestoration, "/image/face_restoration")
