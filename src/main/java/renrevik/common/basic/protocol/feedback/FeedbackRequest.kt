/*
 * Body of the feedback post: the app, the device id and the user's text.
 */
package renrevik.common.basic.protocol.feedback

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackRequest(
    val packageName: String,
    val uniquely: String,
    val content: String,
)
