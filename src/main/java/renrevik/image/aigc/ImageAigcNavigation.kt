/*
 * Registers six type-safe Compose destinations, one per ImageAigcRoutes entry, and each one shows
 * its own editor inside a shared ImageAigcScreen. Every destination receives the same navigateUp
 * callback, so going back is left to the caller.
 */
package renrevik.image.aigc

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

fun NavGraphBuilder.imageAigcGraph(navigateUp: () -> Unit) {
    // The route type argument alone picks the destination, and no route arguments are read here.
    composable<ImageAigcRoutes.Anime> {
        ImageAigcScreen(navigateUp) {
            AnimeGANEditor()
        }
    }
    composable<ImageAigcRoutes.DeOldify> {
        ImageAigcScreen(navigateUp) {
            DeOldifyEditor()
        }
    }
    composable<ImageAigcRoutes.FaceRestoration> {
        ImageAigcScreen(navigateUp) {
            FaceRestorationEditor()
        }
    }
    composable<ImageAigcRoutes.LamaCleaner> {
        ImageAigcScreen(navigateUp) {
            LamaEditor()
        }
    }
    composable<ImageAigcRoutes.RemoveBackground> {
        ImageAigcScreen(navigateUp) {
            RmbgEditor()
        }
    }
    composable<ImageAigcRoutes.SuperResolution> {
        ImageAigcScreen(navigateUp) {
            SuperResolutionEditor()
        }
    }
}
