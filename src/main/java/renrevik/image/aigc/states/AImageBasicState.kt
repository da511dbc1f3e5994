/*
 * Holds one AI edit of the picture behind uri. onRemembered decodes the picture into imageBitmap.
 * process posts it, plus a mask built from the painted strokes when there are any, to the
 * feature's path and stores the reply in targetImageBitmap. save writes that result to the
 * gallery, watermarked unless asked not to. processStatus drives the progress and error dialog for
 * all three. imageDpSize stays zero until initBoxSize supplies the measured box.
 */
package renrevik.image.aigc.states

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrevik.common.basic.tools.RememberScopeState
import renrevik.common.basic.datasource.uniquely
import renrevik.common.basic.service.client.ktorClient
import renrevik.common.basic.service.client.postCatchError
import renrevik.common.basic.service.client.serviceMessage
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.image.aigc.protocol.ImageAigcReply
import renrevik.image.aigc.protocol.ImageAigcRequest
import renrevik.image.basic.extension.png
import renrevik.image.basic.extension.saveToGallery
import renrevik.image.basic.extension.uriToNoHardwareBitmap

/**
 * What every AI editor holds: the picked picture, the service's result and, for the eraser, the
 * painted strokes.
 */
class AImageBasicState(
    private val context: Context,
    private val uri: Uri,
    private val density: Density,
) : RememberScopeState() {

    /**
     * Processing while work runs, Dismiss on success, Message with the text to show on failure.
     */
    var processStatus by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    /**
     * Null until the decode finishes, and stays null if it fails.
     */
    var imageBitmap by mutableStateOf<ImageBitmap?>(null)
        private set

    /**
     * The service's result; null until a process call succeeds.
     */
    var targetImageBitmap by mutableStateOf<ImageBitmap?>(null)
        private set

    val hasTarget: Boolean get() = targetImageBitmap != null

    /**
     * Zero until initBoxSize is called, which keeps imageDpSize at zero.
     */
    private var boxSize by mutableStateOf(IntSize.Zero)

    /**
     * The picture fitted into the box, keeping its aspect ratio.
     */
    val imageDpSize: DpSize
        get() {
            val image = imageBitmap ?: return DpSize.Zero
            // The smaller ratio fits the picture inside the box. Example: a 1080x1920 px box and a
            // 4000x3000 picture give 0.27 and 0.64. With 0.27 the picture becomes 1080x810 px,
            // which the density turns into dp.
            val scale = min(boxSize.width.toFloat() / image.width, boxSize.height.toFloat() / image.height)
            return with(density) { DpSize((image.width * scale).toDp(), (image.height * scale).toDp()) }
        }

    /**
     * Painted strokes in picture pixels; they become the mask sent with the picture.
     */
    val strokes = mutableStateListOf<List<Offset>>()

    // The brush scales with the picture, so the painted area looks the same at any resolution.
    val brushWidth: Float get() = imageBitmap?.let { max(it.width, it.height) / 20f } ?: 0f

    override fun onRemembered() {
        // A second call neither calls super nor launches another decode while a scope exists.
        if (rememberScope != null) return
        super.onRemembered()
        rememberScope?.launch {
            try {
                // The decode runs in the scope, so it does not hold up composition. A failure
                // shows a message and leaves imageBitmap null.
                imageBitmap = context.uriToNoHardwareBitmap(uri).asImageBitmap()
            } catch (e: Exception) {
                processStatus = ProcessDialogStatus.Message("图片读取失败")
            }
        }
    }

    /**
     * Expects the box size in pixels, since imageDpSize divides it by picture pixels before
     * converting to dp.
     */
    fun initBoxSize(size: IntSize) {
        boxSize = size
    }

    /**
     * Sends the picture (and the mask, when something is painted) to the feature's path and shows
     * the reply as the target.
     */
    fun process(path: String) {
        // Nothing is sent before the picture has loaded.
        val image = imageBitmap?.asAndroidBitmap() ?: return
        rememberScope?.launch {
            processStatus = ProcessDialogStatus.Processing
            processStatus = try {
                // Without strokes an empty mask is sent. Otherwise the mask is a PNG the same size
                // as the picture.
                val mask = if (strokes.isEmpty()) ByteArray(0) else mask(image).png()
                val request = ImageAigcRequest(context.packageName, context.uniquely(), image.png(), mask)
                val reply = ktorClient.postCatchError<ImageAigcRequest, ImageAigcReply>(path, request)
                // Each call replaces the previous result.
                targetImageBitmap = BitmapFactory.decodeByteArray(reply.image, 0, reply.image.size).asImageBitmap()
                ProcessDialogStatus.Dismiss
            } catch (e: Throwable) {
                // Catches Throwable, so any failure in masking, encoding, the request or decoding
                // ends as a message.
                ProcessDialogStatus.Message(e.serviceMessage)
            }
        }
    }

    /**
     * Writes the result to the gallery as PNG, with the app name as a watermark unless removed.
     */
    fun save(removeWatermark: Boolean) {
        // With no result yet the call returns and no dialog opens.
        val target = targetImageBitmap?.asAndroidBitmap() ?: return
        rememberScope?.launch {
            processStatus = ProcessDialogStatus.Processing
            processStatus = try {
                // The watermark is drawn on a copy, so targetImageBitmap keeps showing the
                // unmarked result.
                context.saveToGallery(if (removeWatermark) target else watermark(target))
                // Toasts must be shown on the main thread, whatever dispatcher the scope runs on.
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
                }
                ProcessDialogStatus.Dismiss
            } catch (e: Exception) {
                ProcessDialogStatus.Message("保存失败")
            }
        }
    }

    // Painted = white on black, the picture's size.
    private fun mask(image: Bitmap): Bitmap =
        Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888).also {
            val canvas = Canvas(it)
            canvas.drawColor(Color.BLACK)
            val paint = Paint().apply {
                color = Color.WHITE
                style = Paint.Style.STROKE
                // The same brushWidth the editor draws with. Both the strokes and the width are in
                // picture pixels, so the mask matches what was painted.
                strokeWidth = brushWidth
                strokeCap = Paint.Cap.ROUND
                strokeJoin = Paint.Join.ROUND
            }
            strokes.forEach { points ->
                val path = Path().apply {
                    // Relies on each stroke having at least one point; LamaEditor starts every
                    // stroke with its first point.
                    moveTo(points[0].x, points[0].y)
                    points.forEach { point -> lineTo(point.x, point.y) }
                }
                canvas.drawPath(path, paint)
            }
        }

    // The app name, small, in the bottom right corner.
    private fun watermark(target: Bitmap): Bitmap =
        target.copy(Bitmap.Config.ARGB_8888, true).also {
            val name = context.applicationInfo.loadLabel(context.packageManager).toString()
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                alpha = 200
                // Text size is a twentieth of the width. Example: a 1000 px wide result gives 50
                // px text, set 25 px in from the right and bottom edges.
                textSize = it.width / 20f
                textAlign = Paint.Align.RIGHT
                setShadowLayer(2f, 1f, 1f, Color.DKGRAY)
            }
            // With right alignment, x is where the text ends, so the name sits flush against the
            // inset.
            Canvas(it).drawText(name, it.width - paint.textSize / 2, it.height - paint.textSize / 2, paint)
        }
}

@Composable
fun rememberAImageBasicState(uri: Uri): AImageBasicState {
    val context = LocalContext.current
    val density = LocalDensity.current
    // One state per uri; picking another picture builds a fresh state and decodes again.
    return remember(uri) { AImageBasicState(context, uri, density) }
}
