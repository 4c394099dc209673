package app.brisatra.screens

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.BehindLicence
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.DocumentType
import com.brisatra.core.R
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FlowController
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.flow.views.flowE.e2.E2ChildFragment
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.CoreConfiguration
import com.brisatra.core.pub.filters.DocumentAllowlistFilter
import com.brisatra.core.pub.filters.DocumentBlocklistFilter
import com.brisatra.core.pub.validators.DocumentTypesValidator
import com.brisatra.core.flow.views.uiComponents.documentPicker.DocumentPickerRecyclerView
import com.brisatra.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.test.core.app.ApplicationProvider
import org.robolectric.annotation.Config

/** Flow E (country, document type, document model) against the local server, started through FlowController. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "nl-rNL")
class ChoiceScreensTest {
    private lateinit var server: StubServer
    private lateinit var activity: BrisatraCoreActivity
    private val flow get() = ViewModelFactories.getViewModelFactory().flowController

    @Before
    fun startServer() {
        server = startLocalServer()
        // the licence manager is made (refusing this) before the test steps behind the check, which its making would undo
        Brisatra.setLicense(ApplicationProvider.getApplicationContext(), "no licence")
        BehindLicence.enter()
        BrisatraData.ScanState.reset()
        Brisatra.viewModelFactory = AppViewModelFactory()
    }

    @After
    fun stopServer() {
        server.stop()
        EnvironmentConfiguration.environment = Environment.Production
        BrisatraData.App.config = CoreConfiguration()
    }

    /** Starts the activity (camera permission not yet granted, so A1 stays away) and shows [screen]. */
    private fun show(screen: FragmentDefinition, config: CoreConfiguration = CoreConfiguration()) {
        BrisatraData.App.config = config
        activity = Robolectric.buildActivity(BrisatraCoreActivity::class.java).setup().get()
        flow.showFragment(screen, AnimationDirection.NONE)
        idle()
    }

    /** The entry FlowController.start() puts at the bottom of the back stack; records that it ran. */
    private var cancelled = false

    private fun pushCancel() = flow.addBack("cancelBrisatra") { cancelled = true }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private inline fun <reified T> child(): T? =
        flow.parentFragment?.childFragmentManager?.fragments?.firstOrNull { it is T } as T?

    private fun lay(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
    }

    private fun rowTexts(list: RecyclerView): List<String> {
        lay(list)
        return (0 until list.childCount).map { (list.getChildViewHolder(list.getChildAt(it)) as FilterableListAdapter.ItemViewHolder).label.text.toString() }
    }

    private fun tapRow(list: RecyclerView, text: String) = list.getChildAt(rowTexts(list).indexOf(text)).performClick()

    @Test
    fun countriesInTheDeviceLanguageFilteredSearchedAndTapped() {
        show(FragmentDefinition.E2, CoreConfiguration(documentFilters = listOf(DocumentBlocklistFilter(listOf("FR")))))
        val list = activity.findViewById<RecyclerView>(R.id.country_list)
        idleMainUntil { list.adapter != null }
        assertEquals(listOf("Suggested", "Nederland", "All countries", "Duitsland", "Nederland"), rowTexts(list))
        val search = activity.findViewById<android.widget.AutoCompleteTextView>(R.id.search_bar)
        search.setText("du")
        idleMainUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Duitsland"), rowTexts(list))
        list.getChildAt(0).performClick()
        idle()
        assertEquals("DE", BrisatraData.CaptureState.capture?.code)
        assertTrue(child<DocumentTypeFragment>() != null)
    }

    @Test
    fun anAllowlistKeepsOnlyItsCountriesAndOnlyTheFirstFilterApplies() {
        show(FragmentDefinition.E2, CoreConfiguration(documentFilters = listOf(
            DocumentAllowlistFilter(listOf("DE", "NL")), DocumentBlocklistFilter(listOf("NL")))))
        val list = activity.findViewById<RecyclerView>(R.id.country_list)
        idleMainUntil { list.adapter != null }
        assertEquals(listOf("Suggested", "Nederland", "All countries", "Duitsland", "Nederland"), rowTexts(list))
        Brisatra.viewModelFactory = AppViewModelFactory() // a new flow: E2 is not shown again in the same one
        show(FragmentDefinition.E2, CoreConfiguration(documentFilters = listOf(DocumentAllowlistFilter(listOf("DE")))))
        val allowed = activity.findViewById<RecyclerView>(R.id.country_list)
        idleMainUntil { allowed.adapter != null }
        assertEquals(listOf("Duitsland"), rowTexts(allowed)) // no suggestion left, so no headers
    }

    @Test
    fun serverDownLeavesTheCountryList() {
        server.stop()
        pushCancel()
        show(FragmentDefinition.E2)
        idleMainUntil { cancelled }
    }

    /** E32 for the Netherlands as E2 leaves it; passports and identity cards allowed. */
    private fun showTypes(): RecyclerView {
        BrisatraData.CaptureState.capture = Country("NL", "Nederland")
        val types = DocumentTypesValidator(documentTypes = mutableListOf(DocumentType.Passport, DocumentType.DrivingLicense))
        show(FragmentDefinition.E32, CoreConfiguration(validators = listOf(types)))
        val list = activity.findViewById<RecyclerView>(R.id.documents_list)
        idleMainUntil { list.adapter != null }
        return list
    }

    @Test
    fun documentTypesOfTheCountryFilteredByValidatorsThenATypeOpensTheModels() {
        val list = showTypes()
        val name = { code: String -> DocumentType.getLocalizedName(activity, code) }
        assertEquals(listOf(activity.getString(R.string.SCREEN_E_NAV_TITLE_DOC_TYPE), name("D"), name("P"),
            activity.getString(R.string.OTHER_DOCUMENT)), rowTexts(list))
        tapRow(list, name("P"))
        idle()
        assertEquals(DocumentType.Passport, (flow.parentFragment as DocumentFragment).documentType)
        assertTrue(child<ModelPickerFragment>() != null)
    }

    /** E3 for Dutch driving licences, reached from E32; waits for the sample images. */
    private fun showModels(): DocumentPickerRecyclerView {
        val types = showTypes()
        tapRow(types, DocumentType.getLocalizedName(activity, "D"))
        idle()
        val list = activity.findViewById<DocumentPickerRecyclerView>(R.id.recycler_view)
        lay(list)
        idleMainUntil { (0 until 2).all { list.getChildAt(it).findViewById<View>(R.id.progress_loader).visibility == View.GONE } }
        return list
    }

    @Test
    fun modelsWithTheirSampleImagesFromTheServer() {
        val list = showModels()
        assertEquals(3, list.adapter!!.itemCount) // two models and the other-document row
        val sample = (list.getChildAt(1).findViewById<android.widget.ImageView>(R.id.document_preview).drawable as BitmapDrawable).bitmap
        assertEquals(342, sample.width) // 85.6 mm at the server's 4 px/mm
    }

    @Test
    fun aModelRowBoundAgainForTheSecondModelIsNotHighlighted() {
        val list = showModels()
        val adapter = list.adapter as DocumentListAdapter
        // the first model's row, highlighted, recycled for the second model
        val first = list.getChildViewHolder(list.getChildAt(0))
        assertNotNull(first.itemView.background)
        adapter.bindViewHolder(first, 1)
        assertNull(first.itemView.background)
        // a row recycled for the second model before the first model's image has come; the cache emptied, so each
        // image is fetched from the server (this JVM refuses the cached file's read)
        java.io.File(activity.cacheDir, "images").deleteRecursively()
        val row = adapter.createViewHolder(list, R.layout.row_document)
        adapter.bindViewHolder(row, 0)
        adapter.bindViewHolder(row, 1)
        idleMainUntil { row.itemView.findViewById<View>(R.id.progress_loader).visibility == View.GONE }
        assertNull(row.itemView.background)
    }

    @Test
    fun helpOpensThePickerInstructionWhoseContinueGoesBack() {
        showModels()
        pushCancel()
        shadowOf(activity).clickMenuItem(R.id.help)
        idle()
        assertTrue(child<DocumentPickerInstructionFragment>() != null)
        activity.findViewById<View>(R.id.positive_button).performClick()
        idle()
        assertTrue(cancelled)
    }

    @Test
    fun withoutDocumentsTheModelListGoesBack() {
        pushCancel()
        show(FragmentDefinition.E3)
        assertTrue(cancelled)
    }

    /** The screen FlowController shows after [step], with the activity finishing so that no camera screen is built. */
    private fun screenOpenedBy(step: () -> Unit): Any? {
        activity.finish()
        step()
        idle()
        return FlowController::class.java.getDeclaredField("currentDefinition").apply { isAccessible = true }.get(flow)
    }

    @Test
    fun countryNotAvailableAndOtherDocumentOpenTheManualCapture() {
        show(FragmentDefinition.E2)
        idleMainUntil { activity.findViewById<RecyclerView>(R.id.country_list).adapter != null }
        assertEquals(FragmentDefinition.A13, screenOpenedBy { activity.findViewById<View>(R.id.country_not_available).performClick() })
        val types = showTypes()
        assertEquals(FragmentDefinition.A13, screenOpenedBy { tapRow(types, activity.getString(R.string.OTHER_DOCUMENT)) })
    }

    /** Taps [row] of the model list the way a finger does, then confirms. */
    private fun confirmModel(row: Int): Any? {
        val list = showModels()
        val view = list.getChildAt(row)
        val (x, y) = view.left + view.width / 2f to view.top + view.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
        return screenOpenedBy { activity.findViewById<View>(R.id.finish_model_selection_button).performClick() }
    }

    @Test
    fun confirmingAModelWithAnMrzOpensTheMrzScan() {
        // the first model has its MRZ on the back of a two-sided licence
        assertEquals(FragmentDefinition.A7, confirmModel(0))
    }

    @Test
    fun confirmingAModelWithoutAnMrzOpensTheFrontCapture() {
        // the second model (2006) has no MRZ, with zones on both sides
        assertEquals(FragmentDefinition.A11, confirmModel(1))
    }
}
