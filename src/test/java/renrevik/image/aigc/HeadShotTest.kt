/*
 * Runs the head-shot flow of imageAigcGraph end to end under native Robolectric graphics. The flow
 * goes from the format list through an answered photo pick to the editor, then saves into the
 * Gallery provider registered for the MediaStore authority, and finally confirms on back press.
 * The test paints a dark figure on a light background, feeds it as the picker's result and picks a
 * background option. It then checks the saved bitmap's size and two sample pixels. waitFor here
 * needs the text on an enabled node, so it also waits for a button to become usable.
 */
package renrevik.image.aigc

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import renrevik.stub.server.StubServer
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HeadShotTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Started as each test instance is built and closed after the test.
     */
    private val server = StubServer().start()

    @After
    fun stop() = server.close()

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listOpensTheEditorWhichSavesThePersonOnTheChosenColourAtTheFormatsSize() {
        // Registered under the MediaStore authority, so the editor's gallery inserts land in this
        // provider's files.
        val gallery = Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        // A dark figure on a plain light background.
        val picture = Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888)
        for (y in 0 until 140) for (x in 0 until 100) {
            // The figure spans x 30..69 and y 40 down to the bottom row; every other pixel is the
            // light grey.
            picture.setPixel(x, y, if (x in 30 until 70 && y >= 40) 0xFF803020.toInt() else 0xFFE0E0E0.toInt())
        }
        val file = File(rule.activity.cacheDir, "person.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        rule.setContent {
            val navController = rememberNavController()
            NavHost(navController, ImageAigcRoutes.HeadShotList) {
                imageAigcGraph(
                    navigateUp = { navController.navigateUp() },
                    navigateToEditor = { navController.navigate(ImageAigcRoutes.HeadShotEditor(it)) },
                )
            }
        }
        rule.onNodeWithText("常规尺寸").assertExists()
        rule.onNodeWithText("一寸照").performClick()

        val activity = shadowOf(rule.activity)
        // Choosing a format starts the picker for a result; the test waits for that request and
        // answers it with the file's uri.
        rule.waitUntil(10_000) { activity.peekNextStartedActivityForResult() != null }
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("保存")
        // The node with text 2 is the option whose background colour the saved corner pixel is
        // checked against below.
        rule.onNodeWithText("2").performClick()
        rule.onNodeWithText("保存").performClick()
        // The progress dialog closes once the picture is written.
        rule.waitUntil(10_000) { gallery.saved.isNotEmpty() && rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        // Decodes the first file the provider received.
        val saved = gallery.saved[0].inputStream().use { BitmapFactory.decodeStream(it) }
        // The saved size is 295 by 413 whatever the source's 100 by 140, so the format decides the
        // output size.
        assertEquals(295 to 413, saved.width to saved.height)
        assertEquals(0xFF3C8DD6.toInt(), saved.getPixel(0, 0))
        // Pixel (147, 400) falls inside the scaled figure, so the person keeps its own colour
        // while the corner takes the chosen background.
        assertEquals(0xFF803020.toInt(), saved.getPixel(147, 400))

        // Back while editing asks first; confirming leaves for the list.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("正在编辑证件照，确认退出？").assertExists()
        rule.onNodeWithText("退出").performClick()
        rule.onNodeWithText("常规尺寸").assertExists()
    }
}
