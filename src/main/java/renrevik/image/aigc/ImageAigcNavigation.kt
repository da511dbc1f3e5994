package renrevik.image.aigc

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * Every route shows its own screen inside ImageAigcScreen with the shared navigateUp; a route left
 * out here has no destination and cannot be navigated to.
 */
fun NavGraphBuilder.imageAigcGraph(navigateUp: () -> Unit) {
    composable<ImageAigcRoutes.Anime> {
        ImageAigcScreen(navigateUp) {
            AnimeScreen()
        }
    }
    composable<ImageAigcRoutes.DeOldify> {
        ImageAigcScreen(navigateUp) {
            DeOldifyScreen()
        }
    }
    composable<ImageAigcRoutes.FaceRestoration> {
        ImageAigcScreen(navigateUp) {
            FaceRestorationScreen()
        }
    }
    composable<ImageAigcRoutes.LamaCleaner> {
        ImageAigcScreen(navigateUp) {
            LamaCleanerScreen()
        }
    }
    composable<ImageAigcRoutes.RemoveBackground> {
        ImageAigcScreen(navigateUp) {
            RemoveBackgroundScreen()
        }
    }
    composable<ImageAigcRoutes.SuperResolution> {
        ImageAigcScreen(navigateUp) {
            SuperResolutionScreen()
        }
    }
}
