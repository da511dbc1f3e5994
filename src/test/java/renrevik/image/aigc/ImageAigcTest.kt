/*
 * Covers ImageAigcScreen's picker handling, its political review step and the trial flags kept by
 * ImageAigcTrialManager. answerPicker replies, on the UI thread, to the activity-for-result
 * request the screen started. face writes a small skin-toned square on white and makes sure ML
 * Kit's context exists before review runs. The race test drives PoliticalReviewState directly with
 * two uris, holding back the first one's stream with a latch so its review ends after the
 * second's. It then checks that the late result does not replace the newer one.
 */
package renrevik.image.aigc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.common.internal.MlKitInitProvider
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.edit
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import renrevik.image.aigc.political.PoliticalReviewState
import renrevik.image.aigc.political.PoliticalReviewStatus

@RunWith(AndroidJUnit4::class)
class ImageAigcTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    // Answers the photo picker the screen opened.
    private fun answerPicker(resultCode: Int, data: Intent?) {
        // Lets composition run, so the screen has started its picker request before it is taken.
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        // Takes the next started request out of the shadow's queue, so each answer matches one
        // request.
        val request = activity.nextStartedActivityForResult
        // Delivered on the UI thread, where activity results arrive.
        rule.runOnUiThread { activity.receiveResult(request.intent, resultCode, data) }
    }

    @Test
    fun pickingNothingLeavesTheScreen() {
        rule.setContent {
            val navController = rememberNavController()
            // A plain home destination under the editor, so leaving the editor shows up as HOME.
            NavHost(navController, startDestination = "home") {
                composable("home") { Text("HOME") }
                imageAigcGraph { navController.navigateUp() }
            }
            // Opens the Anime editor on top of home after the first composition.
            LaunchedEffect(Unit) { navController.navigate(ImageAigcRoutes.Anime) }
        }
        rule.onNodeWithText("选择图片").assertExists()
        // A cancelled pick leaves the editor, and navigateUp brings HOME back.
        answerPicker(Activity.RESULT_CANCELED, null)
        rule.onNodeWithText("HOME").assertExists()
    }

    // A skin-toned square on white: the face detector finds it, the face network is missing on
    // the JVM and the given review lets the picture pass.
    private fun face(name: String): File {
        val picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.WHITE)
        // The square spans 16..47 on both axes, 32 by 32 pixels inside a 64 by 64 white picture.
        for (x in 16 until 48) for (y in 16 until 48) picture.setPixel(x, y, Color.rgb(224, 172, 140))
        val file = File(rule.activity.cacheDir, name)
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Android starts the app's providers; ML Kit's starts its context, once a JVM
        runCatching { MlKitContext.getInstance() }.onFailure { Robolectric.setupContentProvider(MlKitInitProvider::class.java) }
        return file
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reviewedPictureReachesTheEditor() {
        val uri = Uri.fromFile(face("face.png"))
        rule.setContent {
            // The editor content is a text naming the uri it received, so reaching it proves the
            // reviewed uri was passed on.
            ImageAigcScreen(navigateUp = {}, needPoliticalReview = true) { Text("EDITOR ${this.uri}") }
        }
        answerPicker(Activity.RESULT_OK, Intent().setData(uri))
        rule.waitUntil(5_000) { rule.onAllNodesWithText("EDITOR $uri").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anEarlierPictureFinishingLaterLeavesTheNewerReview() {
        val file = face("second.png")
        val second = Uri.fromFile(file)
        // The first picture comes from a provider that answers only once the second is reviewed
        val first = Uri.parse("content://slow/first.png")
        val answer = CountDownLatch(1)
        // Reads of the first uri block on the latch, holding its review open.
        shadowOf(rule.activity.contentResolver).registerInputStreamSupplier(first) {
            answer.await()
            file.inputStream()
        }
        val state = PoliticalReviewState(rule.activity)
        // Called by hand because the state is not inside a composition; onForgotten at the end
        // pairs with it.
        state.onRemembered()
        state.setImageUri(first)
        // The second uri is set while the first is still blocked reading.
        state.setImageUri(second)
        rule.waitUntil(5_000) {
            ShadowLooper.idleMainLooper()
            state.reviewStatus == PoliticalReviewStatus.Passed(second)
        }
        // Releases the first read; the status is then checked every 100 ms for two seconds and
        // must stay on the second picture.
        answer.countDown()
        repeat(20) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper()
            assertEquals(PoliticalReviewStatus.Passed(second), state.reviewStatus)
        }
        state.onForgotten()
    }

    @Test
    fun trialFlagReadsBackAfterLoad() = runBlocking {
        val context = rule.activity.applicationContext as Context
        val store = context.imageAigcTrialDataStore
        // DeOldify's trial was used in an earlier run
        store.edit { it.clear(); it[ImageAigcRoutes.DeOldify.preferencesKey] = true }
        // Anime is marked as tried before load, and the asserts show load keeps it: hasTrial stays
        // false and the key reaches the store.
        ImageAigcTrialManager.trialed(context, ImageAigcRoutes.Anime)
        ImageAigcTrialManager.load(context)
        assertFalse(ImageAigcTrialManager.hasTrial(ImageAigcRoutes.DeOldify))
        assertFalse(ImageAigcTrialManager.hasTrial(ImageAigcRoutes.Anime))
        // A route that was never marked still has its trial.
        assertTrue(ImageAigcTrialManager.hasTrial(ImageAigcRoutes.LamaCleaner))
        // Waits for the Anime key to be written; withTimeout fails the test after 5 seconds.
        withTimeout(5_000) { store.data.first { it[ImageAigcRoutes.Anime.preferencesKey] == true } }
        // Makes runBlocking's value Unit, since a JUnit test method must return void.
        Unit
    }
}
