/*
 * Stand-in for ML Kit face detection (com.google.mlkit.vision.face), which no registry here serves:
 * the members PoliticalReviewState calls. It finds at most one face: the bounding box of the
 * skin-toned pixels of the picture, dropped when narrower than minFaceSize of the picture's width.
 */
package com.google.mlkit.vision.face

import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

class Face(val boundingBox: Rect)

class FaceDetectorOptions private constructor(val minFaceSize: Float) {
    class Builder {
        private var minFaceSize = 0.1f

        // One detection method only: the mode is taken and has no effect.
        fun setPerformanceMode(mode: Int) = this

        fun setMinFaceSize(size: Float) = apply { minFaceSize = size }

        fun build() = FaceDetectorOptions(minFaceSize)
    }

    companion object {
        const val PERFORMANCE_MODE_ACCURATE = 2
    }
}

object FaceDetection {
    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}

class FaceDetector(private val options: FaceDetectorOptions) {
    fun process(image: InputImage): Task<List<Face>> {
        // Bitmap inputs only (the caller makes its InputImage with fromBitmap)
        val bitmap = requireNotNull(image.bitmapInternal)
        val width = bitmap.width
        val pixels = IntArray(width * bitmap.height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.height)
        val box = Rect()
        pixels.forEachIndexed { i, pixel ->
            if (isSkin(pixel)) box.union(i % width, i / width, i % width + 1, i / width + 1)
        }
        val faces = if (box.isEmpty || box.width() < options.minFaceSize * bitmap.width) {
            emptyList()
        } else {
            listOf(Face(box))
        }
        return Tasks.forResult(faces)
    }

    // Holds no native detector, so there is nothing to release
    fun close() = Unit

    // The RGB skin rule of Kovac, Peer and Solina (daylight).
    private fun isSkin(pixel: Int): Boolean {
        val r = Color.red(pixel)
        val g = Color.green(pixel)
        val b = Color.blue(pixel)
        return r > 95 && g > 40 && b > 20 && maxOf(r, g, b) - minOf(r, g, b) > 15 &&
            r - g > 15 && r > b
    }
}
