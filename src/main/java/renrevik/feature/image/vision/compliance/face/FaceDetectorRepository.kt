/*
 * Wraps a face detection model loaded from the asset blaze_face_short_range.tflite and turns its
 * detections into integer Android Rect boxes. The constructor builds the detector once; if that
 * throws, the stack trace is printed and faceDetector stays null, so every later detectFaces call
 * returns an empty list instead of failing. detectFaces also turns inference errors into an empty
 * list, so callers cannot tell "no faces" from "detector unavailable". close releases the
 * detector, and nothing here builds it again.
 */
package renrevik.feature.image.vision.compliance.face

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import kotlinx.coroutines.withContext
import java.util.Optional
import unnamed.ac1
import unnamed.ep
import unnamed.fv
import unnamed.on2
import unnamed.sz0
import unnamed.yo

class FaceDetectorRepository(
    private val context: Context,
) {

    /**
     * Null until setupDetector succeeds, and stays null if setup threw; detectFaces checks it on
     * every call.
     */
    private var faceDetector: ac1? = null

    init {
        setupDetector()
    }

    private fun setupDetector() {
        // Use a model file that's included in the app's assets
        val baseOptions = yo(
            Optional.of("blaze_face_short_range.tflite"),
            Optional.empty(),
            Optional.empty(),
            Optional.empty(),
        )

        // Specifies the minimum score for a face detection to be considered successful,
        // followed by the minimum suppression threshold.
        val options = ep(baseOptions, 0.5f, 0.3f, Optional.empty(), Optional.empty())

        try {
            faceDetector = ac1.b(context, options)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun close() {
        faceDetector?.close()
    }

    suspend fun detectFaces(bitmap: Bitmap): List<Rect> =
        withContext(sz0.a) {
            val detector = faceDetector ?: return@withContext emptyList()
            val image = on2(fv(bitmap), bitmap.width, bitmap.height)
            try {
                detector.d(image).detections()
                    .map { detection ->
                        val box = detection.boundingBox()
                        // toInt truncates toward zero, so an edge at 10.9 becomes 10 and one at
                        // -0.5 becomes 0; edges are not clamped to the bitmap here.
                        Rect(
                            box.left.toInt(),
                            box.top.toInt(),
                            box.right.toInt(),
                            box.bottom.toInt(),
                        )
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
}
