package renrevik.image.aigc

import android.content.Context
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Which features have used their one trial, kept in imageAigcTrialDataStore.
 */
object ImageAigcTrialManager {
    private val trialStatus = imageAigcTrialStatusDefault()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Reads the stored flags; the app calls it when it starts. It only adds used trials, so a flag
     * set by trialed whose write has not landed yet stays set.
     */
    suspend fun load(context: Context) {
        val stored = imageAigcTrialStatusDefault()
        stored.updateFromPreferences(context.imageAigcTrialDataStore.data.first())
        stored.filterValues { it }.keys.forEach { trialStatus[it] = true }
    }

    fun hasTrial(route: ImageAigcRoutes): Boolean = trialStatus.hasTrial(route)

    fun trialed(context: Context, route: ImageAigcRoutes) {
        trialStatus[route] = true
        scope.launch {
            context.imageAigcTrialDataStore.edit { it[route.preferencesKey] = true }
        }
    }
}
