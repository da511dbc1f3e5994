/*
 * The anime editor: the shared page sent to the /image/anime path.
 */
package renrevik.image.aigc

import androidx.compose.runtime.Composable

@Composable
fun ImageAigcScope.AnimeGANEditor() = AImageEditor(ImageAigcRoutes.Anime, "/image/anime")
