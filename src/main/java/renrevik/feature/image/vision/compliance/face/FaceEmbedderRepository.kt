package renrevik.feature.image.vision.compliance.face

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.withContext
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import org.tensorflow.lite.a
import unnamed.b83
import unnamed.sz0

class FaceEmbedderRepository(
    private val context: Context,
) {

    private var model: a? = null
    /**
     * Side of the square model input; the input buffer holds 1 x 112 x 112 x 3 floats, which is
     * 150528 bytes.
     */
    private val inputSize = 112
    /**
     * With mean and std both 128, channel value 0 maps to -1.0, 128 to 0.0 and 255 to about 0.992.
     */
    private val imageMean = 128.0f
    private val imageStd = 128.0f
    /**
     * Embedding length the output buffer is sized for: 192 floats, 768 bytes.
     */
    private val outputSize = 192

    init {
        setupEmbedder()
    }

    private fun loadModelFile(modelPath: String): MappedByteBuffer {
        val fileDescriptor = context.assets.openFd(modelPath)
        val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
        val fileChannel = inputStream.channel
        val startOffset = fileDescriptor.startOffset
        val declaredLength = fileDescriptor.declaredLength
        // A mapped buffer stays valid after its channel is closed, so closing the stream and
        // descriptor in also does not invalidate the returned model bytes; offset and declared
        // length select the model within the packaged asset.
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength).also {
            inputStream.close()
            fileDescriptor.close()
        }
    }

    private fun setupEmbedder() {
        try {
            // Initialisiere TensorFlow Lite Interpreter
            val options = b83().apply {
                a = 4
            }
            model = a(loadModelFile("mobile_face_net.tflite"), options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun close() {
        model?.close()
    }

    suspend fun embedImage(bitmap: Bitmap): FloatArray? = withContext(sz0.a) {
        try {
            val model = model ?: return@withContext null
            // Resize bitmap to 112x112 if needed
            val scaledBitmap = if (bitmap.width != inputSize || bitmap.height != inputSize) {
                // Scaling ignores aspect ratio, so a 224x112 crop is squashed to 112x112; the true
                // flag turns on filtering.
                Bitmap.createScaledBitmap(bitmap, inputSize, inputSize, true)
            } else {
                bitmap
            }

            // Convert bitmap to float array with normalization
            val intValues = IntArray(inputSize * inputSize)
            // The stride equals the width, so pixels are stored row by row and row i, column j
            // sits at index i * 112 + j, as the loop below reads them.
            scaledBitmap.getPixels(intValues, 0, scaledBitmap.width, 0, 0, scaledBitmap.width, scaledBitmap.height)

            val floatValues = FloatArray(inputSize * inputSize * 3)
            var pixelIndex = 0
            for (i in 0 until inputSize) {
                for (j in 0 until inputSize) {
                    val pixelValue = intValues[i * inputSize + j]

                    // Extract RGB values
                    val r = (pixelValue shr 16) and 0xFF
                    val g = (pixelValue shr 8) and 0xFF
                    val b = pixelValue and 0xFF

                    // Normalize to [-1, 1] range
                    floatValues[pixelIndex++] = (r - imageMean) / imageStd
                    floatValues[pixelIndex++] = (g - imageMean) / imageStd
                    floatValues[pixelIndex++] = (b - imageMean) / imageStd
                }
            }

            // Create input ByteBuffer
            val inputBuffer = ByteBuffer.allocateDirect(1 * inputSize * inputSize * 3 * 4)
                .order(ByteOrder.nativeOrder())
            // The float view starts at position 0, so the 37632 floats fill the 150528-byte buffer
            // exactly.
            inputBuffer.asFloatBuffer().put(floatValues)

            // Create output ByteBuffer
            val outputBuffer = ByteBuffer.allocateDirect(1 * outputSize * 4)
                .order(ByteOrder.nativeOrder())

            // Run inference
            model.b(inputBuffer, outputBuffer)

            // Convert output to float array
            outputBuffer.rewind()
            val outputArray = FloatArray(outputSize)
            // asFloatBuffer starts at the buffer's current position, which the rewind above resets
            // to 0, so all 192 outputs are read.
            outputBuffer.asFloatBuffer().get(outputArray)

            return@withContext outputArray
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext null
        }
    }

    /**
     * Returns dot(a, b) / (|a| * |b|); for [1, 0] and [1, 1] that is 1 / (1 * 1.414), about 0.707.
     * The loop runs over embeddingA's indices, so a shorter embeddingB throws, and an all-zero
     * input gives 0 / 0, which is NaN.
     */
    fun cosineSimilarity(embeddingA: FloatArray, embeddingB: FloatArray): Double {
        var dotProduct = 0.0
        var normA = 0.0
        var normB = 0.0
        for (i in embeddingA.indices) {
            dotProduct += (embeddingA[i] * embeddingB[i])
            normA += (embeddingA[i] * embeddingA[i])
            normB += (embeddingB[i] * embeddingB[i])
        }
        return dotProduct / (Math.sqrt(normA) * Math.sqrt(normB))
    }
}
