/*
 * Context helpers for moving pictures between storage and bitmaps. They read a uri into a mutable
 * software bitmap, write a bitmap into the shared image collection as PNG, and encode a bitmap to
 * PNG bytes for requests.
 */
package renrevik.image.basic.extension

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.ByteArrayOutputStream

/**
 * Decodes the picture into a software bitmap, so its pixels can be read and drawn on a Canvas.
 */
fun Context.uriToNoHardwareBitmap(uri: Uri): Bitmap =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // From API 28: the software allocator and the mutable flag give pixels that can be read,
        // drawn into, or compressed.
        ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri)) { decoder, _, _ ->
            decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
            decoder.isMutableRequired = true
        }
    } else {
        // Before API 28, BitmapFactory is used, and a stream it cannot decode becomes an exception
        // instead of a null.
        contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            ?: throw IllegalArgumentException("not a picture: $uri")
    }

/**
 * Writes the picture to the gallery as PNG.
 */
fun Context.saveToGallery(picture: Bitmap) {
    val values = ContentValues().apply {
        // The name carries the current time in milliseconds, so successive saves get different
        // names.
        put(MediaStore.Images.Media.DISPLAY_NAME, "aimage_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }
    // The !! turns a failed insert or a missing output stream into an exception, which the callers
    // turn into their save-failed message.
    val saved = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    contentResolver.openOutputStream(saved)!!.use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/**
 * PNG is lossless, so the quality of 100 is ignored.
 */
fun Bitmap.png(): ByteArray =
    ByteArrayOutputStream().also { compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
