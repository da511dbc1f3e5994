/*
 * Body of a report post: the app, the device id and the reason given.
 */
package renrevik.common.basic.protocol.feedback

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val packageName: String,
    val uniquely: String,
    val reason: String,
)
