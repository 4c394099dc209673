/*
 * Decides which fragment, if any, shows a given instruction screen. The configured screen for the
 * key is looked up, or a default screen is used when none is configured. Hidden gives null, Web
 * and Custom give shared definitions that carry the screen settings, and DefaultScreen picks a
 * fixed definition for each ID. The viewModelClass extension pairs each ID with the view model
 * class for its buttons.
 */
package app.brisatra.screens

import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.pub.instructionScreens.InstructionScreen
import com.brisatra.core.pub.instructionScreens.InstructionScreenId
import com.brisatra.core.pub.instructionScreens.InstructionType
import kotlin.reflect.KClass

object InstructionScreenResolver {

    fun resolveInstructionScreen(key: InstructionScreenId): FragmentDefinition? {
        // A key with no configured entry behaves as InstructionType.DefaultScreen, so every ID
        // resolves to something unless it is explicitly hidden.
        val screen =
            BrisatraData.App.config.instructionScreenConfiguration.instructionScreens[key] ?: InstructionScreen(type = InstructionType.DefaultScreen)

        return when (screen.type) {
            // Null means no instruction screen is shown for this key.
            InstructionType.Hidden -> null
            // apply sets instructionScreenConfig on the returned definition itself, not on a copy, so each call
            // overwrites the previous settings.
            InstructionType.Web -> FragmentDefinition.WEB_INSTRUCTION.apply { instructionScreenConfig = InstructionScreenSettings(instructionScreenId = key, instructionScreen = screen) }
            InstructionType.Custom -> FragmentDefinition.CUSTOM_INSTRUCTION.apply { instructionScreenConfig = InstructionScreenSettings(instructionScreenId = key, instructionScreen = screen) }
            // Any configured content is ignored here, and only the key chooses the built-in
            // definition.
            InstructionType.DefaultScreen -> when (key) {
                InstructionScreenId.MrzPresentFlowInstruction -> FragmentDefinition.MRZ_PRESENT_FLOW_INSTRUCTION
                InstructionScreenId.MrzScanFlowInstruction -> FragmentDefinition.MRZ_SCAN_FLOW_INSTRUCTION
                InstructionScreenId.MrzNotDetectedHint -> FragmentDefinition.MRZ_NOT_DETECTED_HINT
                InstructionScreenId.DocumentPickerInstruction -> FragmentDefinition.DOCUMENT_PICKER_INSTRUCTION
            }
        }
    }

}

/**
 * The factory key whose handler routes the buttons of this instruction screen.
 */
internal val InstructionScreenId.viewModelClass: KClass<out ActionViewModel>
    get() = when (this) {
        // Each of the four IDs has its own class, so the when covers every ID without an else
        // branch.
        InstructionScreenId.MrzPresentFlowInstruction -> BaseActionViewModel::class
        InstructionScreenId.MrzScanFlowInstruction -> AbstractStateViewModel::class
        InstructionScreenId.MrzNotDetectedHint -> AbstractCaptureViewModel::class
        InstructionScreenId.DocumentPickerInstruction -> DefaultActionViewModel::class
    }
