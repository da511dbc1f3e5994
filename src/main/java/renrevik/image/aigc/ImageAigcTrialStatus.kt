/*
 * Keeps a true/false flag for each image route in a Preferences DataStore and copies those flags
 * into an in-memory map keyed by route. A caller starts from the empty map returned by
 * imageAigcTrialStatusDefault, then calls updateFromPreferences with each new preferences snapshot
 * before asking hasTrial.
 */
package renrevik.image.aigc

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The preferencesDataStore delegate gives one DataStore per process for this file name; DataStore
 * fails if two instances open the same file.
 */
val Context.imageAigcTrialDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "image_aigc_trial_status",
)

fun imageAigcTrialStatusDefault(): MutableMap<ImageAigcRoutes, Boolean> =
    mutableMapOf()

/**
 * The check compares with true, so a missing key and a stored false both give false, and each of
 * the six routes is written on every call, replacing any older value.
 */
fun MutableMap<ImageAigcRoutes, Boolean>.updateFromPreferences(preferences: Preferences) {
    put(
        key = ImageAigcRoutes.Anime,
        value = preferences[ImageAigcRoutes.Anime.preferencesKey] == true,
    )
    put(
        key = ImageAigcRoutes.DeOldify,
        value = preferences[ImageAigcRoutes.DeOldify.preferencesKey] == true,
    )
    put(
        key = ImageAigcRoutes.FaceRestoration,
        value = preferences[ImageAigcRoutes.FaceRestoration.preferencesKey] == true,
    )
    put(
        key = ImageAigcRoutes.LamaCleaner,
        value = preferences[ImageAigcRoutes.LamaCleaner.preferencesKey] == true,
    )
    put(
        key = ImageAigcRoutes.RemoveBackground,
        value = preferences[ImageAigcRoutes.RemoveBackground.preferencesKey] == true,
    )
    put(
        key = ImageAigcRoutes.SuperResolution,
        value = preferences[ImageAigcRoutes.SuperResolution.preferencesKey] == true,
    )
}

// A route still has its trial while no "used" flag has been stored for it.
fun Map<ImageAigcRoutes, Boolean>.hasTrial(route: ImageAigcRoutes): Boolean =
    !getOrDefault(route, false)
