/*
 * Screens an image by comparing the faces in it against the vectors in politicalList. setImageUri
 * launches a job in the remembered scope that decodes the image, finds faces with an ML Kit
 * detector, crops each face to a square and runs a TensorFlow Lite model that turns it into a
 * 192-float vector. Each vector is checked by Euclidean distance against every listed vector, and
 * reviewStatus moves from Processing to NotPassed or Passed. The detector and the interpreter are
 * created lazily on first use and closed in onForgotten.
 */
package renrevik.image.aigc.political

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toComposeIntRect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntRect

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.sqrt

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import renrevik.common.basic.logger.RenrevikLogger
import renrevik.common.basic.tools.RememberScopeState

import renrevik.image.basic.extension.uriToNoHardwareBitmap

import org.tensorflow.lite.Interpreter

class PoliticalReviewState(private val context: Context) : RememberScopeState() {
    private val logger = RenrevikLogger.logger {}

    /**
     * Side in pixels of the square face crop fed to the model, so the input buffer holds 112*112*3
     * floats, or 150528 bytes.
     */
    private val inputSize = 112

    /**
     * Together with imageStd, this maps a channel byte c to (c - 128) / 128, so 0 becomes -1.0 and
     * 255 becomes 0.9921875.
     */
    private val imageMean = 128f

    private val imageStd = 128f

    /**
     * Length of the vector the model writes for each face; contrastFace indexes politicalFace by
     * imageFace's indices, so listed vectors must be at least this long.
     */
    private val outputSize = 192

    /**
     * Accurate mode with a minimum face size of 0.02, so even very small faces are reported.
     */
    private val faceDetectorDelegate = lazy {
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setMinFaceSize(0.02f)
            .build()
        FaceDetection.getClient(options)
    }

    private val faceDetector by faceDetectorDelegate

    /**
     * Memory-maps the model asset read-only; the mapping stays valid after the stream and
     * descriptor are closed, so the interpreter keeps using it.
     */
    private val mobileFaceNetDelegate = lazy {
        val fileDescriptor = context.assets.openFd("mobile_face_net.tflite")
        val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
        val fileChannel = inputStream.channel
        val buffer = fileChannel.map(
            FileChannel.MapMode.READ_ONLY,
            fileDescriptor.startOffset,
            fileDescriptor.declaredLength
        )
        inputStream.close()
        fileDescriptor.close()
        Interpreter(buffer)
    }

    private val mobileFaceNet by mobileFaceNetDelegate

    var reviewStatus by mutableStateOf<PoliticalReviewStatus>(PoliticalReviewStatus.Wait)

    private var reviewJob: Job? = null

    override fun onForgotten() {
        super.onForgotten()
        // The isInitialized checks avoid creating a detector or loading the model only to close
        // it.
        if (faceDetectorDelegate.isInitialized()) faceDetector.close()
        // Locking on the interpreter makes close wait for any inference in
        // extractFaceToFloatArray, which holds the same lock.
        if (mobileFaceNetDelegate.isInitialized()) synchronized(mobileFaceNet) { mobileFaceNet.close() }
    }


    fun setImageUri(imageUri: Uri) {
        // A newer picture replaces the review still running
        reviewJob?.cancel()
        // If rememberScope is null, nothing is launched, reviewJob becomes null and reviewStatus
        // is left unchanged.
        reviewJob = rememberScope?.launch {
            reviewStatus = PoliticalReviewStatus.Processing
            // The flow emits one list of face vectors; decoding, detection and inference all run
            // inside it, so catch covers their failures.
            flow {
                val bitmap = context.uriToNoHardwareBitmap(imageUri)

                val image = InputImage.fromBitmap(bitmap, 0)
                val faces = faceDetector.awaitProcess(image)

                // An image with no faces gives an empty list, which any() turns into false, so the
                // image passes.
                val imageFaceList = faces.map { face ->
                    val rect = face.boundingBox
                    val faceBitmap = bitmap.cropScaleFaceBitmap(rect.toComposeIntRect())
                    faceBitmap.extractFaceToFloatArray()
                }
                emit(imageFaceList)
            }.map { imageFaceList ->
                // True when any detected face is close enough to a listed face
                imageFaceList.any { imageFace ->
                    politicalList.any { politicalFace ->
                        contrastFace(politicalFace, imageFace) < 1.0f
                    }
                }
            }.catch {
                // On any failure, let the image pass, unless a newer picture took over
                currentCoroutineContext().ensureActive()
                reviewStatus = PoliticalReviewStatus.Passed(imageUri)
            }.collectLatest { matched ->
                reviewStatus = if (matched) PoliticalReviewStatus.NotPassed else PoliticalReviewStatus.Passed(
                    imageUri
                )
            }
        }
    }

    /**
     * Turns the detector's Task callback into a suspend call: a failure rethrows its exception, a
     * cancelled task cancels the coroutine, and otherwise the detected faces are returned.
     */
    private suspend fun FaceDetector.awaitProcess(inputImage: InputImage) =
        suspendCancellableCoroutine { cont ->
            process(inputImage).addOnCompleteListener { task ->
                val e = task.exception
                if (e != null) {
                    cont.resumeWithException(e)
                } else if (task.isCanceled) {
                    cont.cancel()
                } else {
                    cont.resume(task.result)
                }
            }
        }

    /**
     * Draws the whole source, shifted by the box's top-left corner, onto a bitmap the box's size,
     * so only the box's pixels land on it. For example, a 80×100 box at (40, 60) draws the source
     * at (-40, -60). The crop is then scaled to inputSize with filtering.
     */
    private fun Bitmap.cropScaleFaceBitmap(rect: IntRect): Bitmap {
        val faceBitmap =
            Bitmap.createBitmap(rect.width, rect.height, Bitmap.Config.ARGB_8888).asImageBitmap()

        Canvas(faceBitmap).drawImage(
            asImageBitmap(),
            Offset(-rect.left.toFloat(), -rect.top.toFloat()),
            Paint().apply {
                color = Color.White
            }
        )

        return Bitmap.createScaledBitmap(faceBitmap.asAndroidBitmap(), inputSize, inputSize, true)
    }

    private fun Bitmap.extractFaceToFloatArray(): FloatArray {
        val faceBuffer = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * 4)
        faceBuffer.order(ByteOrder.nativeOrder())

        val face = IntArray(inputSize * inputSize)
        // The bitmap arrives from cropScaleFaceBitmap at inputSize square, so its width equals
        // inputSize and the y * inputSize + x index matches the row stride.
        this.getPixels(face, 0, this.width, 0, 0, this.width, this.height)

        faceBuffer.rewind()
        repeat(inputSize) { y ->
            repeat(inputSize) { x ->
                val pixelValue = face[y * inputSize + x]

                // Extract RGB values and normalize to [-1.0, 1.0]
                faceBuffer.putFloat(((pixelValue shr 16 and 0xFF) - imageMean) / imageStd)
                faceBuffer.putFloat(((pixelValue shr 8 and 0xFF) - imageMean) / imageStd)
                faceBuffer.putFloat(((pixelValue and 0xFF) - imageMean) / imageStd)
            }
        }


        // Output index 0 receives a 1×outputSize array that the interpreter fills in place.
        val outputs = hashMapOf<Int, Any>(
            0 to Array(1) { FloatArray(outputSize) }
        )

        synchronized(mobileFaceNet) { mobileFaceNet.runForMultipleInputsOutputs(arrayOf(faceBuffer), outputs) }
        return (outputs[0] as Array<FloatArray>).first()
    }

    /**
     * Euclidean distance between two vectors. For [0, 0] and [0.6, 0.8] it is sqrt(0.36 + 0.64) =
     * 1.0, which is not below the 1.0 threshold, so that pair would not count as a match.
     */
    private fun contrastFace(
        politicalFace: FloatArray,
        imageFace: FloatArray,
    ): Float {
        var sum = 0f
        imageFace.forEachIndexed { index, value ->
            sum += (value - politicalFace[index]) * (value - politicalFace[index])
        }
        return sqrt(sum)
    }
}

@Composable
fun rememberPoliticalReviewState(): PoliticalReviewState {
    val context = LocalContext.current
    // remember has no keys, so each call site keeps one state, and that state holds the Context
    // from the first composition.
    return remember { PoliticalReviewState(context) }
}
