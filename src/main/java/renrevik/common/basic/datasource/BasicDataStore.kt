/*
 * Keeps the common module's preferences in one DataStore file named "basic". Also hands out a
 * per-install id that is created on first use and reused afterwards.
 */
package renrevik.common.basic.datasource

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * The delegate gives one DataStore per process for this name, so every Context reaches the same
 * store.
 */
val Context.basicDataStore: DataStore<Preferences> by preferencesDataStore(name = "basic")

object PreferencesKeys {
    /**
     * The logged-in mobile, "" when logged out.
     */
    val MOBILE = stringPreferencesKey("mobile")
    val VIP = booleanPreferencesKey("vip")
    val PRIVACY_AGREED = booleanPreferencesKey("privacy_agreed")
    val UNIQUELY = stringPreferencesKey("uniquely")
    val DOWNLOAD_REPORTED = booleanPreferencesKey("download_reported")
}

/**
 * The device id sent with user and payment requests, made once and kept.
 */
suspend fun Context.uniquely(): String {
    // Fast path: an id already stored is returned without an edit.
    basicDataStore.data.first()[PreferencesKeys.UNIQUELY]?.let { return it }
    var uniquely = ""
    basicDataStore.edit {
        // Read again inside the edit, because another caller may have stored an id since the first
        // read. Keeping that one makes racing calls return the same id.
        uniquely = it[PreferencesKeys.UNIQUELY] ?: UUID.randomUUID().toString()
        it[PreferencesKeys.UNIQUELY] = uniquely
    }
    return uniquely
}
