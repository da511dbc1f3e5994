/*
 * Runs the app's main activity under Robolectric against a StubServer. A rule of order 0 sets the
 * server from the test's @Switches, starts it and clears both data stores, all before the compose
 * rule launches the activity. The agree and cancelPicker helpers bring a test back home after the
 * splash and after each opened editor. The tests cover opening every feature with payment off,
 * using the trial once, the payment page without a trial, and the banner resuming after a swipe.
 */
package com.renrevik.aimage

import android.app.Activity
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import renrevik.common.basic.datasource.basicDataStore
import renrevik.image.aigc.ImageAigcRoutes
import renrevik.image.aigc.ImageAigcTrialManager
import renrevik.image.aigc.imageAigcTrialDataStore
import renrevik.stub.server.StubServer

/** The server's app control switches a test starts the app with. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Switches(val payment: Boolean, val trial: Boolean = false)

@RunWith(AndroidJUnit4::class)
class AppTest {
    /**
     * JUnit creates a new instance of the class for each test, so each test gets its own server.
     */
    private val server = StubServer()

    // Before the activity starts: a fresh install (no agreement, no VIP, no used trial) and the
    // test's switches on the server the splash asks.
    @get:Rule(order = 0)
    val setup = object : TestWatcher() {
        override fun starting(description: Description) {
            // A test without @Switches gets null here and fails before it starts.
            val switches = description.getAnnotation(Switches::class.java)
            server.payment = switches.payment
            server.trial = switches.trial
            server.start()
            val context = ApplicationProvider.getApplicationContext<Context>()
            // Blocks until both stores are cleared, so the activity starts from an empty state.
            runBlocking {
                context.basicDataStore.edit { it.clear() }
                context.imageAigcTrialDataStore.edit { it.clear() }
            }
        }

        // Stops the server after every test, pass or fail.
        override fun finished(description: Description) = server.close()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Idles the main looper on each poll, so work posted to it by Robolectric runs while the test
     * waits up to 20 s for the text.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        ShadowLooper.idleMainLooper()
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    // The splash stores the agreement, reports the install and loads the switches, then goes home.
    private fun agree() {
        rule.onNodeWithText("同意").performClick()
        waitFor("AI抠图")
    }

    // The opened editor launched the photo picker; picking nothing leaves it for home.
    private fun cancelPicker() {
        rule.waitForIdle()
        // nextStartedActivityForResult takes the picker launch off the queue; a non-null value
        // proves the editor opened the picker.
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult
        assertNotNull(request)
        // A cancel with no data reaches ImagePicker as a null uri, and the wait below shows that
        // it went back home.
        rule.runOnUiThread { activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null) }
        waitFor("AI抠图")
    }

    @Test
    @Switches(payment = false)
    fun homeOpensMineAndEveryFeatureWithPaymentOff() {
        agree()
        listOf("AI擦除", "卡通照片", "AI去水印", "黑白上色", "脸部修复").forEach {
            // onFirst because a feature name can appear in more than one place on home.
            rule.onAllNodesWithText(it).onFirst().assertExists()
        }
        // The person button on the banner is the one without text beside the top cards.
        val noText = SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
        rule.onNode(hasClickAction() and noText and hasAnySibling(hasText("AI抠图"))).performClick()
        waitFor("登录/注册")
        // Back presses go through the dispatcher on the UI thread.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("AI抠图")

        rule.onNodeWithText("AI抠图").performClick()
        cancelPicker()

        // The sheet is new on every return home, so its arrow raises it again for each card.
        listOf("一键抠图", "AI去水印", "卡通照片", "清除物体", "黑白上色", "脸部修复").forEach {
            val header = rule.onNodeWithText("AI效果")
            // The header's top is recorded before the click, so the assertion can see the sheet
            // rise.
            val top = header.getBoundsInRoot().top
            rule.onNode(hasClickAction() and hasAnySibling(hasText("AI效果"))).performClick()
            rule.waitForIdle()
            assertTrue(header.getBoundsInRoot().top < top)
            // onLast picks the sheet's card when the same name also shows on home.
            rule.onAllNodesWithText(it).onLast().performClick()
            cancelPicker()
        }
    }

    @Test
    @Switches(payment = true, trial = true)
    fun trialOpensAFeatureOnceThenThePaymentPage() {
        agree()
        rule.onAllNodesWithText("脸部修复").onFirst().performClick()
        cancelPicker()
        // One opening uses up the face-restoration trial.
        assertFalse(ImageAigcTrialManager.hasTrial(ImageAigcRoutes.FaceRestoration))

        rule.onAllNodesWithText("脸部修复").onFirst().performClick()
        waitFor("月度会员")
        // No activity was started for a result, so the picker never opened and the payment page
        // came instead.
        assertNull(shadowOf(rule.activity).nextStartedActivityForResult)
    }

    @Test
    @Switches(payment = true)
    fun withoutTrialAFeatureOpensThePaymentPage() {
        agree()
        rule.onNodeWithText("AI抠图").performClick()
        waitFor("月度会员")
        assertNull(shadowOf(rule.activity).nextStartedActivityForResult)
    }

    @Test
    @Switches(payment = false)
    fun bannerKeepsTurningAfterASwipeInterruptsIt() {
        agree()
        val banner = rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        fun position() = banner.fetchSemanticsNode().config[SemanticsProperties.HorizontalScrollAxisRange].value()
        // With auto-advance off, animations move only when the test advances the clock.
        rule.mainClock.autoAdvance = false
        // Within 3 s the banner starts turning to its next page, and the user swipes it mid-turn
        val still = position()
        // Steps at most 250 frames, 4 s at 16 ms each, and stops at the first frame in which the
        // banner has moved.
        repeat(250) { if (position() == still) rule.mainClock.advanceTimeByFrame() }
        banner.performTouchInput { swipeLeft() }
        // Lets the swipe's own animation settle before the position is recorded.
        rule.mainClock.advanceTimeBy(1_000)
        val afterSwipe = position()
        rule.mainClock.advanceTimeBy(4_000)
        // A larger position 4 s later shows the automatic turning resumed after the swipe.
        assertTrue(position() > afterSwipe)
    }
}
