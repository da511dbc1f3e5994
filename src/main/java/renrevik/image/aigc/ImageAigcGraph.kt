/*
 * Registers the image AI-generation destinations on a navigation graph, one per route type from
 * ImageAigcRoutes. Six routes each pass a specific editor composable to ImageAigcScreen, while the
 * two headshot routes use their own pages.
 */
package renrevik.image.aigc

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import renrevik.image.aigc.ImageAigcRoutes.*
import renrevik.image.aigc.ui.HeadShotEditorPage
import renrevik.image.aigc.ui.HeadShotListPage

/**
 * Every ImageAigcScreen destination shares the same navigateUp, needPoliticalReview and
 * removeWatermark values.
 */
fun NavGraphBuilder.imageAigcGraph(
    navigateUp: () -> Unit,
    needPoliticalReview: Boolean = false,
    navigateToEditor: ((Int) -> Unit)? = null,
    removeWatermark: Boolean = false,
) {
    // Each composable<T> call registers a destination keyed by the route type T, and the trailing
    // lambda is handed to ImageAigcScreen as its last argument.
    composable<Anime> {
        ImageAigcScreen(
            navigateUp = navigateUp,
            needPoliticalReview = needPoliticalReview,
            removeWatermark = removeWatermark,
        ) {
            AnimeGANEditor()
        }
    }
    composable<DeOldify> {
        ImageAigcScreen(
            navigateUp = navigateUp,
            needPoliticalReview = needPoliticalReview,
            removeWatermark = removeWatermark,
        ) {
            DeOldifyEditor()
        }
    }
    composable<FaceRestoration> {
        ImageAigcScreen(
            navigateUp = navigateUp,
            needPoliticalReview = needPoliticalReview,
            removeWatermark = removeWatermark,
        ) {
            FaceRestorationEditor()
        }
    }
    composable<LamaCleaner> {
        ImageAigcScreen(
            navigateUp = navigateUp,
            needPoliticalReview = needPoliticalReview,
            removeWatermark = removeWatermark,
        ) {
            LamaEditor()
        }
    }
    composable<RemoveBackground> {
        ImageAigcScreen(
            navigateUp = navigateUp,
            needPoliticalReview = needPoliticalReview,
            removeWatermark = removeWatermark,
        ) {
            RmbgEditor()
        }
    }
    composable<SuperResolution> {
        ImageAigcScreen(
            navigateUp = navigateUp,
            needPoliticalReview = needPoliticalReview,
            removeWatermark = removeWatermark,
        ) {
            SuperResolutionEditor()
        }
    }
    // HeadShotList is registered only when a navigateToEditor callback is supplied, so without one
    // that route has no destination in this graph, while HeadShotEditor below is still registered.
    if (navigateToEditor != null) {
        composable<HeadShotList> {
            // Inside this branch, the parameter navigateToEditor is smart-cast to non-null.
            HeadShotListPage(navigateUp, navigateToEditor)
        }
    }
    composable<HeadShotEditor> {
        // toRoute rebuilds the typed HeadShotEditor route from this back stack entry's arguments,
        // so route.id is the id supplied when navigating here.
        val route = it.toRoute<HeadShotEditor>()
        HeadShotEditorPage(route.id, navigateUp)
    }

}
