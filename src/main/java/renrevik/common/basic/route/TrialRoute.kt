package renrevik.common.basic.route

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

/**
 * A destination that can be opened once on trial; its stored flag says the trial is used.
 */
interface TrialRoute {
    val name: String

    val preferencesKeyName: String

    val preferencesKey: Preferences.Key<Boolean>
        get() = booleanPreferencesKey(preferencesKeyName)

    fun hasTrial(): Boolean

    fun trialed(context: Context)
}
