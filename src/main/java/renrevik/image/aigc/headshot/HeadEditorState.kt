/*
 * Holds the state of one ID-photo edit. process decodes the picked picture, switches status to
 * Processing so it shows at once, then posts it as PNG to the background-removal path and decodes
 * the reply into person. download turns person into the finished photo with photo() and writes it
 * to the gallery. Both run in rememberScope and report through processing: Processing while
 * working, then Dismiss or a Message. rememberHeadEditorState builds one state per format id.
 */
package renrevik.image.aigc.headshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import kotlin.math.max
import kotlinx.coroutines.launch
import renrevik.common.basic.tools.RememberScopeState
import renrevik.common.basic.datasource.uniquely
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.postCatchError
import renrevik.common.basic.service.client.serviceMessage
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.image.aigc.headshot.utils.AllHeadShotParameterList
import renrevik.image.aigc.headshot.utils.HeadShotParameter
import renrevik.image.aigc.protocol.ImageAigcReply
import renrevik.image.aigc.protocol.ImageAigcRequest
import renrevik.image.basic.extension.png
import renrevik.image.basic.extension.saveToGallery
import renrevik.image.basic.extension.uriToNoHardwareBitmap

/**
 * The two phases: nothing picked yet, and editing with the decoded picture to show.
 */
sealed interface HeadEditorStatus {
    data object PickPhoto : HeadEditorStatus

    /**
     * Editing the picked picture.
     */
    data class Processing(val imageBitmap: ImageBitmap) : HeadEditorStatus
}

/**
 * An ID photo in the making: the picked picture, the person cut out of it by the background-removal
 * service, and the chosen background colour of the format.
 */
class HeadEditorState(
    private val context: Context,
    val parameter: HeadShotParameter,
) : RememberScopeState() {
    /**
     * Set to Processing before the request goes out, so the original picture shows while the
     * service works.
     */
    var status by mutableStateOf<HeadEditorStatus>(HeadEditorStatus.PickPhoto)

    /**
     * Processing while work runs, Dismiss on success, Message with the text to show on failure.
     */
    var processing by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    /**
     * Set true after a successful save; this class never resets it.
     */
    var downloadSuccess by mutableStateOf(false)

    /**
     * Null until the service's reply decodes; only process writes it.
     */
    var person by mutableStateOf<Bitmap?>(null)
        private set

    /**
     * Starts at the format's first allowed colour; first() throws if the format lists none.
     */
    var backgroundColor by mutableStateOf(parameter.backgroundColors.first())

    /**
     * Shows the picked picture and cuts the person out of it.
     */
    fun process(uri: Uri) {
        // While rememberScope is null the safe call skips the launch, so nothing happens.
        rememberScope?.launch {
            processing = ProcessDialogStatus.Processing
            // The try expression's value becomes the final dialog state: Dismiss when every step
            // succeeds, a Message otherwise.
            processing = try {
                val bitmap = context.uriToNoHardwareBitmap(uri)
                status = HeadEditorStatus.Processing(bitmap.asImageBitmap())
                // No mask is passed, so the request carries the default empty one.
                val request = ImageAigcRequest(context.packageName, context.uniquely(), bitmap.png())
                val reply = ktorClient.postCatchError<ImageAigcRequest, ImageAigcReply>("/image/rmbg", request)
                // decodeByteArray returns null for bytes it cannot decode, which leaves person
                // null even though the dialog is dismissed.
                person = BitmapFactory.decodeByteArray(reply.image, 0, reply.image.size)
                ProcessDialogStatus.Dismiss
            } catch (e: Throwable) {
                ProcessDialogStatus.Message(e.serviceMessage)
            }
        }
    }

    /**
     * Saves the photo at the format's pixel size to the gallery.
     */
    fun download() {
        // With no cut-out yet the call returns at once and no dialog opens.
        val cutout = person ?: return
        rememberScope?.launch {
            processing = ProcessDialogStatus.Processing
            processing = try {
                context.saveToGallery(photo(cutout))
                downloadSuccess = true
                ProcessDialogStatus.Dismiss
            } catch (e: Exception) {
                ProcessDialogStatus.Message("保存失败")
            }
        }
    }

    /**
     * The person on the background colour, filling the format's pixel size around its centre.
     */
    fun photo(cutout: Bitmap): Bitmap {
        val width = parameter.sizePx.width.toFloat()
        val height = parameter.sizePx.height.toFloat()
        // The larger ratio makes the cut-out cover the whole frame. Example: a 295x413 format and
        // a 1000x1000 cut-out give ratios of 0.295 and 0.413, so the scale is 0.413. The cut-out
        // is drawn 413x413 at left -59, and 59 px are cut off each side.
        val scale = max(width / cutout.width, height / cutout.height)
        val left = (width - cutout.width * scale) / 2
        val top = (height - cutout.height * scale) / 2
        return Bitmap.createBitmap(parameter.sizePx.width, parameter.sizePx.height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            // The colour is painted first, so it shows through the cut-out's transparent pixels.
            canvas.drawColor(backgroundColor.toArgb())
            val target = RectF(left, top, left + cutout.width * scale, top + cutout.height * scale)
            // Filtering smooths the scaled pixels. The null source rectangle means the whole
            // cut-out is drawn.
            canvas.drawBitmap(cutout, null, target, Paint(Paint.FILTER_BITMAP_FLAG))
        }
    }
}

@Composable
fun rememberHeadEditorState(id: Int): HeadEditorState {
    val context = LocalContext.current
    // A new state for each format id. first throws if the id is not in AllHeadShotParameterList.
    return remember(id) { HeadEditorState(context, AllHeadShotParameterList.first { it.id == id }) }
}
