/*
 * Shows each instruction screen inside a real BrisatraCoreActivity through the FlowController that
 * the view-model factory holds, then checks its texts, title, media and where its buttons lead.
 * Setup starts a StubServer, points the dashboard at it, passes the licence check, installs
 * AppViewModelFactory and a result listener that does nothing, and then builds the activity.
 * Teardown restores a fresh CoreConfiguration, stops the server and sets the environment back to
 * Production. Buttons that lead on to camera or country screens are checked through route, which
 * finishes the activity before the click and reads FlowController's private currentDefinition to
 * see where it went. Custom and web screens are put into the config first and then turned into
 * definitions by InstructionScreenResolver.
 */
package app.brisatra.screens

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.BehindLicence
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.R
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.flow.controller.FlowController
import com.brisatra.core.pub.CoreConfiguration
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.instructionScreens.InstructionScreen
import com.brisatra.core.pub.instructionScreens.InstructionScreenArguments
import com.brisatra.core.pub.instructionScreens.InstructionScreenConfiguration
import com.brisatra.core.pub.instructionScreens.InstructionScreenId
import com.brisatra.core.pub.instructionScreens.InstructionType
import com.brisatra.core.pub.listeners.LocalResultListener
import com.brisatra.core.pub.result.LocalCoreResult
import com.brisatra.stubserver.StubServer
import java.net.MalformedURLException
import java.nio.file.Paths
import kotlin.reflect.KClass
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The instruction screens, shown through FlowController as the program shows them (camera not granted: no A1). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tests that load libnsegjni share one sandbox: a JVM loads it in one classloader
class InstructionScreensTest {
    private lateinit var server: StubServer
    private lateinit var activity: BrisatraCoreActivity

    @Before
    fun start() {
        // Port 0 lets the system pick a free port; the web test later builds its https URL from
        // that port.
        server = StubServer.start(0, Paths.get(StubServer.DEFAULT_DATA))
        EnvironmentConfiguration.dashboardBaseUrl = server.baseUrl()
        BehindLicence.enter()
        Brisatra.viewModelFactory = AppViewModelFactory()
        // A listener that ignores every result, since these tests check only screens and routing.
        BrisatraData.scanResultListener = object : LocalResultListener {
            override fun onSuccess(result: LocalCoreResult) {}
            override fun onError(e: Throwable) {}
        }
        newActivity()
    }

    private fun newActivity() {
        if (this::activity.isInitialized) flow.parentFragment = null // as the previous activity's onPause leaves it
        // setup() takes the activity through to resumed, so its parent fragment is in place before
        // show is called.
        activity = Robolectric.buildActivity(BrisatraCoreActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // Tests change the shared config's instructionScreens map, so a fresh CoreConfiguration
        // keeps custom screens from reaching the next test.
        BrisatraData.App.config = CoreConfiguration()
        server.stop()
        EnvironmentConfiguration.environment = Environment.Production
    }

    /**
     * Read on each use rather than stored, so it always follows the flow controller the factory
     * holds at that moment.
     */
    private val flow get() = ViewModelFactories.getViewModelFactory().flowController

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /**
     * Shows the definition with no animation and idles the main looper, so the fragment
     * transaction has committed before current reads it.
     */
    private fun show(definition: FragmentDefinition): Fragment {
        flow.showFragment(definition, AnimationDirection.NONE)
        idle()
        return current()
    }

    /**
     * The last BrisatraParentFragment is the one on top, and its only child is the screen; single
     * fails the test if that parent holds none or several.
     */
    private fun current(): Fragment =
        activity.supportFragmentManager.fragments.last { it is com.brisatra.core.flow.views.BrisatraParentFragment }
            .childFragmentManager.fragments.single()

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id)

    /**
     * Clicks a button on a freshly shown screen and checks the next screen by its class. The
     * failure message names both the definition and the class that was found.
     */
    private fun press(definition: FragmentDefinition, button: Int, goesTo: KClass<*>) {
        show(definition).text(button).performClick()
        idle()
        assertTrue("$definition -> ${current()::class}", goesTo.isInstance(current()))
    }

    // Routes into the camera and country screens: the activity is finishing, so the flow controller records the screen
    // it shows but attaches none (CameraX finds no camera here and keeps its state for later tests).
    private fun route(definition: FragmentDefinition, button: Int): FragmentDefinition {
        // Each route gets a new activity, because the steps below finish the one they use.
        newActivity()
        val screen = show(definition)
        activity.finish()
        screen.text(button).performClick()
        // currentDefinition is private, so it is read by reflection to learn where the click led.
        return FlowController::class.java.getDeclaredField("currentDefinition").apply { isAccessible = true }
            .get(flow) as FragmentDefinition
    }

    @Test
    fun defaultScreensShowTheirTextsAndButtonsGoWhereTheFactorySays() {
        val present = show(FragmentDefinition.MRZ_PRESENT_FLOW_INSTRUCTION)
        // The default instruction screen is hosted inside a ScanContainerFragment, not placed
        // directly in the parent fragment.
        assertTrue(present.requireParentFragment() is ScanContainerFragment)
        assertEquals(activity.getString(R.string.SCREEN_O1_HEADER), present.text(R.id.header_text).text.toString())
        assertEquals("Yes", present.text(R.id.positive_button).text.toString())
        assertEquals("No", present.text(R.id.negative_button).text.toString())
        assertEquals(activity.getString(R.string.SCREEN_A_NAV_TITLE), activity.title)
        // Yes on the MRZ-present screen opens the MRZ scan instruction screen.
        press(FragmentDefinition.MRZ_PRESENT_FLOW_INSTRUCTION, R.id.positive_button, MrzScanInstructionFragment::class)

        val scan = current()
        // The scan instruction text contains the sample MRZ line, and the screen offers a single
        // button.
        assertTrue(scan.text(R.id.instruction_text).text.contains("I<UTOD231458907"))
        assertEquals(View.GONE, scan.text(R.id.negative_button).visibility)

        val hint = show(FragmentDefinition.MRZ_NOT_DETECTED_HINT)
        // The hint text only has to begin with the O5 label; more text may follow.
        assertTrue(hint.text(R.id.instruction_text).text.startsWith(activity.getString(R.string.SCREEN_O5_INSTRUCTION_LABEL)))
        assertEquals("Unable to scan", hint.text(R.id.negative_button).text.toString())

        var wentBack = false
        // A back entry is pushed before the picker instruction is shown. The picker's positive
        // button goes back, so pressing it must run this action.
        flow.addBack("before picker instruction") { wentBack = true }
        val picker = show(FragmentDefinition.DOCUMENT_PICKER_INSTRUCTION)
        assertEquals(activity.getString(R.string.SCREEN_J_INSTR_INSTRUCTIONS), picker.text(R.id.instruction_text).text.toString())
        assertEquals(View.GONE, picker.text(R.id.negative_button).visibility)
        picker.text(R.id.positive_button).performClick()
        assertTrue(wentBack)

        // These checks come last because each route builds and finishes a new activity, after
        // which the earlier screens are no longer shown.
        assertEquals(FragmentDefinition.A7, route(FragmentDefinition.MRZ_SCAN_FLOW_INSTRUCTION, R.id.positive_button))
        assertEquals(FragmentDefinition.E2, route(FragmentDefinition.MRZ_PRESENT_FLOW_INSTRUCTION, R.id.negative_button))
        assertEquals(FragmentDefinition.A7, route(FragmentDefinition.MRZ_NOT_DETECTED_HINT, R.id.positive_button))
        assertEquals(FragmentDefinition.A13, route(FragmentDefinition.MRZ_NOT_DETECTED_HINT, R.id.negative_button))
    }

    /**
     * Puts the screen into the current config's map, replacing any earlier entry for that id; it
     * lasts until stop installs a fresh CoreConfiguration.
     */
    private fun configure(id: InstructionScreenId, screen: InstructionScreen) =
        BrisatraData.App.config.instructionScreenConfiguration.instructionScreens.put(id, screen)

    @Test
    fun customScreenShowsTheHostsTitleAndMediaAndAVideoThatCannotPlayLeavesItUsable() {
        configure(InstructionScreenId.MrzPresentFlowInstruction, InstructionScreen(InstructionType.Custom,
            InstructionScreenArguments.Custom("Host title", "Host header", R.raw.illustration_of_mrz_video, "Host text", "Go", "Manual")))
        // The resolver turns the configured id into the definition to show; the !! fails the test
        // if it returns none.
        val screen = show(InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzPresentFlowInstruction)!!)
        assertEquals("Host title", activity.title)
        assertEquals("Host header", screen.text(R.id.header_text).text.toString())
        assertEquals("Host text", screen.text(R.id.instruction_text).text.toString())
        val video = screen.requireView().findViewById<VideoView>(R.id.video_view)
        // The video is set from the raw resource, so its URI ends with that resource's id.
        assertTrue(shadowOf(video).videoURIString.endsWith("/" + R.raw.illustration_of_mrz_video))
        // the empty placeholder never gets prepared: the screen's buttons still route as the factory says
        assertEquals(View.VISIBLE, video.visibility)
        // The activity is finished before the click, so the E2 target is only recorded and not
        // attached.
        activity.finish()
        screen.text(R.id.negative_button).performClick()
        assertEquals(FragmentDefinition.E2, FlowController::class.java.getDeclaredField("currentDefinition")
            .apply { isAccessible = true }.get(flow))
    }

    @Test
    fun theFirstOfTwoCustomScreensOpensTheSecond() {
        Brisatra.configure(CoreConfiguration(instructionScreenConfiguration = InstructionScreenConfiguration(
            instructionScreens = mutableMapOf(
                InstructionScreenId.MrzPresentFlowInstruction to
                    InstructionScreen(InstructionType.Custom, InstructionScreenArguments.Custom("First title", continueButtonLabel = "Yes")),
                InstructionScreenId.MrzScanFlowInstruction to
                    InstructionScreen(InstructionType.Custom, InstructionScreenArguments.Custom("Second title", "Second header"))))))
        // The first custom screen's positive button opens the second, which is also an
        // InstructionMediaFragment and shows the second screen's title and header.
        press(InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzPresentFlowInstruction)!!,
            R.id.positive_button, InstructionMediaFragment::class)
        assertEquals("Second title", activity.title)
        assertEquals("Second header", current().text(R.id.header_text).text.toString())
    }

    @Test
    fun webScreenLoadsTheHostsUrlAndRefusesOneWithoutHttps() {
        // Uses the stub server's port with https on the loopback address. Only the URL handed to
        // the WebView is checked, not whether a page loads.
        val url = "https://127.0.0.1:${server.baseUrl().substringAfterLast(':')}/help.html"
        configure(InstructionScreenId.DocumentPickerInstruction, InstructionScreen(InstructionType.Web,
            InstructionScreenArguments.Web("Help", url, "Done")))
        val web = show(InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.DocumentPickerInstruction)!!)
        assertEquals("Help", activity.title)
        assertEquals(url, shadowOf(web.requireView().findViewById<WebView>(R.id.custom_web)).lastLoadedUrl)
        assertEquals("Done", web.requireView().findViewById<Button>(R.id.positive_button).text.toString())
        // A web screen has a single button, so the second one stays hidden.
        assertEquals(View.GONE, web.text(R.id.negative_button).visibility)

        // This time the stub server's own base URL, which is plain http.
        configure(InstructionScreenId.MrzNotDetectedHint, InstructionScreen(InstructionType.Web,
            InstructionScreenArguments.Web("Help", server.baseUrl() + "/help.html")))
        show(FragmentDefinition.MRZ_SCAN_FLOW_INSTRUCTION)
        // There is no idle inside the call: the screen is built when the looper runs, so the
        // refusal surfaces as the exception thrown from idle below.
        flow.showFragment(InstructionScreenResolver.resolveInstructionScreen(InstructionScreenId.MrzNotDetectedHint)!!)
        val refused = runCatching { idle() }.exceptionOrNull()
        // The http URL is refused with a MalformedURLException.
        assertTrue(refused is MalformedURLException)
    }
}
