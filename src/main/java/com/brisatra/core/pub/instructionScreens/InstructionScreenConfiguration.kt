package com.brisatra.core.pub.instructionScreens

import kotlinx.serialization.Serializable

/**
 * Allows to configure if a specific or all instruction screens are visible.
 * Additionally, this can be used to construct [InstructionScreen]s which replace existing ones.
 */
@Serializable
public data class InstructionScreenConfiguration(
    public var showInstructionScreens: Boolean = true,
    public var instructionScreens: MutableMap<InstructionScreenId, InstructionScreen> = mutableMapOf(),
)
