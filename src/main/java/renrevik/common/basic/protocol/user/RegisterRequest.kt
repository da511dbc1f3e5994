/*
 * Register body, with the same fields as LoginRequest: app, device id, mobile and password.
 */
package renrevik.common.basic.protocol.user

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val packageName: String,
    val uniquely: String,
    val mobile: String,
    val password: String,
)
