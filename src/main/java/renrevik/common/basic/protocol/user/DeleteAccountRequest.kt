/*
 * Body of an account deletion: the app, with the account's mobile and password.
 */
package renrevik.common.basic.protocol.user

import kotlinx.serialization.Serializable

@Serializable
data class DeleteAccountRequest(
    val packageName: String,
    val mobile: String,
    val password: String,
)
