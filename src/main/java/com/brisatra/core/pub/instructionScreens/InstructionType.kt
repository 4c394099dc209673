package com.brisatra.core.pub.instructionScreens

/**
 * A [InstructionScreen] can either be the [DefaultScreen], have a [Custom] layout, show website contents [Web] or
 * be not visible [Hidden]
 */
public enum class InstructionType {
    /**
     * Hidden hides one screen, while showInstructionScreens switches all of them off.
     */
    DefaultScreen, Custom, Web, Hidden
}
