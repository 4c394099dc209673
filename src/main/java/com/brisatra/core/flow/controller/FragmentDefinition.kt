/*
 * Lists the flow's screens, pairing each constant with the fragment class that implements it, or
 * null, plus a tag string and a mutable instruction-screen setting. Enum constants are single
 * shared instances, so every reader of a constant sees the same class and setting. Lookups go from
 * constant to class, never the other way, since several constants may share one class.
 */
package com.brisatra.core.flow.controller

import app.brisatra.screens.BrisatraBaseFragment
import app.brisatra.screens.CardCaptureFragment
import app.brisatra.screens.ChangeSideFragment
import app.brisatra.screens.CropConfirmFragment
import app.brisatra.screens.CropFragment
import app.brisatra.screens.AutoCropFragment
import app.brisatra.screens.DocumentCaptureFragment
import app.brisatra.screens.OtherSideCaptureFragment
import app.brisatra.screens.ModelPickerFragment
import app.brisatra.screens.MrzNotReadFragment
import app.brisatra.screens.DocumentTypeFragment
import app.brisatra.screens.FrontCaptureFragment
import app.brisatra.screens.ImageReviewFragment
import app.brisatra.screens.InstructionMediaFragment
import app.brisatra.screens.DocumentPickerInstructionFragment
import app.brisatra.screens.MrzNotDetectedHintFragment
import app.brisatra.screens.InstructionScreenSettings
import app.brisatra.screens.InstructionWebFragment
import app.brisatra.screens.MrzScanInstructionFragment
import app.brisatra.screens.MrzVideoInstructionFragment
import app.brisatra.screens.ValidationErrorFragment
import app.brisatra.screens.ProcessingFragment
import com.brisatra.core.flow.views.flowA.a1.A1ChildFragment
import com.brisatra.core.flow.views.flowA.a7.A7ChildFragment
import com.brisatra.core.flow.views.flowE.e2.E2ChildFragment
import com.brisatra.core.flow.views.flowJ.j1.J1ChildFragment
import kotlin.reflect.KClass

/**
 * The screens FlowController shows. The tag is the constant's name, so back-stack entries pushed
 * by name ("A9", "F1") are popped by popBack(A9) and popBack(F1). Constants that nothing shows have
 * no fragment class.
 */
enum class FragmentDefinition(val fragmentClass: KClass<out BrisatraBaseFragment>?) {
    FLOW_START(A1ChildFragment::class),
    A7(A7ChildFragment::class),
    A9(OtherSideCaptureFragment::class),
    A11(FrontCaptureFragment::class),
    A12(CardCaptureFragment::class),
    A13(DocumentCaptureFragment::class),
    /**
     * SUB_FLOW_START and C3 both map to AutoCropFragment, so the class alone cannot tell these two
     * screens apart; only the constant or its tag can.
     */
    SUB_FLOW_START(AutoCropFragment::class),
    C1(CropFragment::class),
    C3(AutoCropFragment::class),
    C4(CropConfirmFragment::class),
    E2(E2ChildFragment::class),
    E3(ModelPickerFragment::class),
    E32(DocumentTypeFragment::class),
    F1(ImageReviewFragment::class),
    G2(ChangeSideFragment::class),
    H1(MrzNotReadFragment::class),
    H2(ValidationErrorFragment::class),
    /**
     * PRE_J1 is the only constant with a null class, so code that instantiates fragmentClass must
     * handle null for it.
     */
    PRE_J1(null),
    J1(J1ChildFragment::class),
    PROCESSING(ProcessingFragment::class),
    MRZ_PRESENT_FLOW_INSTRUCTION(MrzVideoInstructionFragment::class),
    MRZ_SCAN_FLOW_INSTRUCTION(MrzScanInstructionFragment::class),
    MRZ_NOT_DETECTED_HINT(MrzNotDetectedHintFragment::class),
    DOCUMENT_PICKER_INSTRUCTION(DocumentPickerInstructionFragment::class),
    CUSTOM_INSTRUCTION(InstructionMediaFragment::class),
    WEB_INSTRUCTION(InstructionWebFragment::class);

    /**
     * Renaming a constant changes its tag, so any back-stack entry pushed under the old name
     * string would no longer match.
     */
    val tag: String = name

    /**
     * Stored on the shared constant, so a value set here stays for the rest of the process and is
     * seen by every reader until it is overwritten; null means none was set.
     */
    var instructionScreenConfig: InstructionScreenSettings? = null
}
