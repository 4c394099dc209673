package com.brisatra.core.pub.instructionScreens

import kotlinx.serialization.Serializable

/**
 * Defines an instruction screen to show to the user
 *
 * @property type The type of instruction screen to show
 * @property arguments The arguments to pass to the instruction screen
 *
 * @see InstructionType
 */
@Serializable
class InstructionScreen(
    val type: InstructionType,
    val arguments: InstructionScreenArguments? = null
)
