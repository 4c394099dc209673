package com.brisatra.core.pub.instructionScreens

/**
 * All instruction screens
 */
public enum class InstructionScreenId {
    /**
     * The MRZ Present Flow Instruction Screen asks the user to scan the MRZ of their document.
     */
    MrzPresentFlowInstruction,

    /**
     * The MRZ Scan Flow Instruction Screen asks the user to take a photo of their ID Card in the first step
     */
    MrzScanFlowInstruction,

    /**
     * The MRZ Not Detected Instruction Screen tells the user that no MRZ could be extracted from their ID Card
     */
    MrzNotDetectedHint,

    /**
     * The Document Picker Instruction Screen tells the users that they can choose, if they would like to take a picture of their documents or
     * select an existing picture from their gallery
     */
    DocumentPickerInstruction
}
