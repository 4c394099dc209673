/*
 * Holds an instruction screen together with its id in one immutable value.
 */
package app.brisatra.screens

import com.brisatra.core.pub.instructionScreens.InstructionScreen
import com.brisatra.core.pub.instructionScreens.InstructionScreenId

data class InstructionScreenSettings(
    val instructionScreenId: InstructionScreenId,
    val instructionScreen: InstructionScreen,
)
