package renrevik.feature.image.vision.compliance.usecase

import android.graphics.Bitmap
import android.util.Log
import kotlinx.coroutines.withContext
import renrevik.feature.image.vision.compliance.face.FaceDetectorRepository
import renrevik.feature.image.vision.compliance.face.FaceEmbedderRepository
import unnamed.f93
import unnamed.gk2
import unnamed.sz0
import unnamed.xm
import unnamed.z32

class PoliticalReviewUseCase(
    private val faceDetector: FaceDetectorRepository,
    private val faceEmbedder: FaceEmbedderRepository,
) {

    private val logger: gk2 = f93("PoliticalReviewUseCase", 0)

    /**
     * Euclidean distance over the shorter of the two arrays, so extra trailing values are ignored;
     * for [0, 0] and [3, 4] it gives sqrt(9 + 16) = 5.
     */
    private fun contrastFace(face: FloatArray, other: FloatArray): Float {
        var sum = 0.0f
        for (i in 0..kotlin.math.min(other.size, face.size) - 1) {
            val difference = other[i] - face[i]
            sum += kotlin.math.abs(difference) * kotlin.math.abs(difference)
        }
        val sqrtSum = kotlin.math.sqrt(sum.toDouble()).toFloat()
        return sqrtSum
    }

    /**
     * Clamps the origin read from z to 0 and trims width and height so the region ends inside the
     * bitmap; for x = 90 and width = 20 on a bitmap 100 pixels wide, width becomes 10. If trimming
     * leaves no area, the whole bitmap is returned instead of an empty crop.
     */
    private fun cropFaceBitmap(bitmap: Bitmap, z: z32): Bitmap {
        var x = z.a
        var y = z.b
        var width = z.c()
        var height = z.a()

        // Safety checks
        if (x < 0) x = 0
        if (y < 0) y = 0
        if (x + width > bitmap.width) width = bitmap.width - x
        if (y + height > bitmap.height) height = bitmap.height - y

        if (width <= 0 || height <= 0) return bitmap

        return Bitmap.createBitmap(bitmap, x, y, width, height)
    }

    suspend fun reviewImage(bitmap: Bitmap): Boolean {
        return withContext(sz0.a) {
            try {
                // Step 1: Detect faces using the face detector
                val faces = faceDetector.detectFaces(bitmap)

                // An image with no detected faces is never flagged, and that includes the case
                // where the detector failed to load.
                if (faces.isEmpty()) {
                    return@withContext false
                }

                // Step 2: Generate embeddings for each face
                val embeddings = mutableListOf<FloatArray>()

                // Crops whose embedding comes back null are skipped, so the comparison below only
                // sees faces the embedder handled.
                for (face in faces) {
                    // Crop face from bitmap
                    val faceBitmap = cropFaceBitmap(bitmap, z32(face.left, face.top, face.right, face.bottom))

                    // Generate embedding using the face embedder
                    faceEmbedder.embedImage(faceBitmap)?.let {
                        embeddings.add(it)
                    }
                }

                // Step 3: Compare with political list embeddings
                for (embedding in embeddings) {
                    for (politicalEmbedding in politicalList) {
                        val similarity = contrastFace(politicalEmbedding, embedding)
                        // contrastFace returns a distance, so smaller means more alike; one face
                        // within 1 of any list entry flags the whole image and ends the search.
                        if (similarity < 1f) {
                            return@withContext true
                        }
                    }
                }

                return@withContext false
            } catch (e: Exception) {
                // The log tag is read from the logger, and both messages are skipped when that tag
                // is not loggable at ERROR.
                val tag = (logger as f93).b
                if (Log.isLoggable(tag, Log.ERROR)) {
                    Log.e(tag, xm.y(e))
                    Log.e(tag, "Error during political review")
                }
                return@withContext false
            }
        }
    }
}
