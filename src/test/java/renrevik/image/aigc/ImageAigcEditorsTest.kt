/*
 * Checks every image editor of imageAigcGraph end to end: each picks the same prepared picture,
 * processes it and saves it, and the decoded result is compared with the original. Gallery is a
 * ContentProvider registered under the MediaStore authority. It backs each insert with a temp file
 * and serves that file back by the index at the end of the returned uri, so the test reads exactly
 * what the editor wrote. start builds the picture: seeded noise in an 80 by 60 block in the middle
 * of a flat green background. pickProcessSave answers the picker, waits for the buttons to enable
 * and waits for the save toast by counting shown toasts.
 */
package renrevik.image.aigc

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import renrevik.stub.server.StubServer
import java.io.File
import kotlin.random.Random

/** The gallery: keeps each inserted picture in a file. */
class Gallery : ContentProvider() {
    /**
     * A file's index in this list is the id appended to its inserted uri.
     */
    val saved = mutableListOf<File>()
    override fun onCreate() = true
    /**
     * The uri takes the list size before the file is added, so the first insert gets 0 and the
     * second 1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri =
        Uri.withAppendedPath(uri, "${saved.size}").also { saved += File.createTempFile("saved", ".png") }
    /**
     * Parses the last path segment as the list index, so it only resolves uris that insert
     * returned.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(saved[uri.lastPathSegment!!.toInt()], ParcelFileDescriptor.parseMode(mode))
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageAigcEditorsTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val server = StubServer()
    private lateinit var gallery: Gallery
    private lateinit var original: Bitmap
    private lateinit var picked: Uri

    @Before
    fun start() {
        server.start()
        gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        // Noise in the middle of a plain background.
        val random = Random(1)
        original = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)
        for (y in 0 until 120) for (x in 0 until 160) {
            // The middle block covers x 40..119 and y 30..89, and its random colours are made
            // opaque by setting the top alpha byte; every other pixel is the fixed green.
            original.setPixel(x, y, if (x in 40 until 120 && y in 30 until 90) random.nextInt() or (255 shl 24) else 0xFF80C080.toInt())
        }
        val file = File(rule.activity.cacheDir, "picked.png")
        file.outputStream().use { original.compress(Bitmap.CompressFormat.PNG, 100, it) }
        picked = Uri.fromFile(file)
    }

    @After
    fun stop() = server.close()

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }

    /** Answers the photo picker, processes the picture and returns what was saved to the gallery. */
    private fun pickProcessSave(beforeProcess: () -> Unit = {}): Bitmap {
        val activity = shadowOf(rule.activity)
        rule.waitUntil(10_000) { activity.peekNextStartedActivityForResult() != null }
        // The picker's result carries the prepared file's uri.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
        waitFor("开始处理")
        // beforeProcess runs once the process button is enabled, just before it is pressed.
        beforeProcess()
        rule.onNodeWithText("开始处理").performClick()
        waitFor("保存")
        // The toast count is taken before saving, so only a new toast ends the wait below.
        val toasts = ShadowToast.shownToastCount()
        rule.onNodeWithText("保存").performClick()
        // The toast is posted to the main looper, which waitUntil leaves paused.
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.shownToastCount() > toasts }
        // The index of the gallery's last insert is rebuilt into a content uri and read back
        // through the resolver, which reaches Gallery.openFile.
        val saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "${gallery.saved.size - 1}")
        return rule.activity.contentResolver.openInputStream(saved)!!.use { BitmapFactory.decodeStream(it) }
    }

    /**
     * Compares pixel for pixel with the original at the same coordinates, returning true as soon
     * as any pixel in the given rows differs.
     */
    private fun Bitmap.rowsDiffer(rows: IntRange) =
        rows.any { y -> (0 until width).any { x -> getPixel(x, y) != original.getPixel(x, y) } }

    /**
     * True when the red, green and blue bytes of every pixel, taken by shifts 16, 8 and 0, are
     * multiples of 85, that is 0, 85, 170 or 255; alpha is not checked.
     */
    private fun Bitmap.posterised() = (0 until height).all { y ->
        (0 until width).all { x -> listOf(16, 8, 0).all { (getPixel(x, y) shr it and 255) % 85 == 0 } }
    }

    @Test
    fun everyEditorProcessesAndSavesWithTheWatermark() {
        lateinit var navController: NavHostController
        rule.setContent {
            navController = rememberNavController()
            // Anime is the start destination; each later route is pushed on top of the previous
            // one.
            NavHost(navController, ImageAigcRoutes.Anime) { imageAigcGraph { navController.navigateUp() } }
        }
        val routes = listOf(
            ImageAigcRoutes.Anime, ImageAigcRoutes.DeOldify, ImageAigcRoutes.FaceRestoration,
            ImageAigcRoutes.LamaCleaner, ImageAigcRoutes.RemoveBackground, ImageAigcRoutes.SuperResolution,
        )
        for (route in routes) {
            // NavController calls go through the UI thread.
            if (route != ImageAigcRoutes.Anime) rule.runOnUiThread { navController.navigate(route) }
            val saved = pickProcessSave {
                if (route == ImageAigcRoutes.LamaCleaner) {
                    // Nothing painted yet: the service refuses.
                    rule.onNodeWithText("开始处理").performClick()
                    waitFor("请先涂抹要擦除的区域")
                    rule.onNodeWithText("閉じる").performClick()
                    // A horizontal swipe from 10% to 90% of the painting area's width along its
                    // vertical centre paints the region to erase.
                    rule.onNodeWithContentDescription("涂抹要擦除的区域").performTouchInput {
                        swipe(Offset(width * 0.1f, centerY), Offset(width * 0.9f, centerY))
                    }
                }
            }
            // Each editor must change something: either the width differs or some row differs from
            // the original. The route name is the failure message.
            assertTrue(route.name, saved.width != original.width || saved.rowsDiffer(0 until saved.height))
            when (route) {
                // With the watermark the Anime result is not fully posterised, while without it
                // (the next test) it is, so the watermark's pixels break the pattern.
                ImageAigcRoutes.Anime -> assertFalse(saved.posterised())
                // The brush is 8 pixels wide across the middle row (60).
                ImageAigcRoutes.LamaCleaner -> {
                    assertTrue(saved.rowsDiffer(56..64))
                    // Rows 0..50 and 70..100 must still match the original, which keeps the erase
                    // near the stroke.
                    assertFalse(saved.rowsDiffer(0..50) || saved.rowsDiffer(70..100))
                }
                // The border colour is cut out.
                ImageAigcRoutes.RemoveBackground -> assertEquals(0, saved.getPixel(0, 0) ushr 24)
                // Twice the original's width of 160.
                ImageAigcRoutes.SuperResolution -> assertEquals(320, saved.width)
                else -> {}
            }
        }
    }

    @Test
    fun removedWatermarkKeepsTheResultAndLeavingAsksFirst() {
        var left = false
        rule.setContent {
            // The editor sits directly in ImageAigcScreen with removeWatermark on, and navigateUp
            // only records that it was called.
            ImageAigcScreen(navigateUp = { left = true }, removeWatermark = true) { AnimeGANEditor() }
        }
        assertTrue(pickProcessSave().posterised())
        // Back asks first; left becomes true only after the exit button is pressed.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("退出").performClick()
        assertTrue(left)
    }
}
