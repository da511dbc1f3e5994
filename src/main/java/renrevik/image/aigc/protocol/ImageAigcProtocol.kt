package renrevik.image.aigc.protocol

import kotlinx.serialization.Serializable

/**
 * A picture for one AI feature, as PNG; mask (PNG, painted = white) only for the eraser.
 */
@Serializable
class ImageAigcRequest(
    val packageName: String,
    val uniquely: String,
    val image: ByteArray,
    val mask: ByteArray = ByteArray(0),
)

/**
 * The processed picture, as PNG.
 */
@Serializable
class ImageAigcReply(val image: ByteArray)
