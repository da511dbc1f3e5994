/*
 * Stand-in for the Android host: starts the stand-in server on 127.0.0.1 and MainActivity under
 * Robolectric, taps the texts named in -Dlaunch.clicks (by default the privacy dialog's "同意") as a
 * user would, and after each step prints the texts on the screen; the last screen is saved to
 * target/screenshots/app.png. Not part of the test suite: see the README's start command.
 */
package renrevik.stub.host

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.renrevik.aimage.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import renrevik.stub.server.StubServer
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private val server = StubServer().start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        printScreen("start")
        System.getProperty("launch.clicks", "同意").split(',').filter { it.isNotBlank() }.forEach {
            rule.onNodeWithText(it).performClick()
            // Until the tapped text is gone and the next screen shows text, running what the app
            // posts to the main thread.
            rule.waitUntil(20_000) {
                ShadowLooper.idleMainLooper()
                rule.onAllNodesWithText(it).fetchSemanticsNodes().isEmpty() && texts().isNotEmpty()
            }
            rule.mainClock.advanceTimeBy(1_000)
            printScreen("after tapping $it")
        }
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val out = File("target/screenshots/app.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
        server.close()
    }

    private fun printScreen(step: String) {
        println("== screen $step:")
        texts().forEach { println("  $it") }
    }

    private fun texts(): List<String> =
        rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { texts(it) }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
