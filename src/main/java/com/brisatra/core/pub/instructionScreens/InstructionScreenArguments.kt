/*
 * Holds the serializable arguments for an instruction screen, either custom content with an
 * optional raw media resource or a web page, where every field except the web URL defaults to
 * null.
 */
package com.brisatra.core.pub.instructionScreens

import androidx.annotation.RawRes
import kotlinx.serialization.Serializable

@Serializable
public sealed class InstructionScreenArguments {

    @Serializable
    public data class Custom(
        val title: String? = null,
        val header: String? = null,
        @RawRes val mediaResource: Int? = null,
        val instruction: String? = null,
        val continueButtonLabel: String? = null,
        val negativeButtonLabel: String? = null
    ) : InstructionScreenArguments()

    /**
     * The url has no default, so both constructing and deserializing a Web variant require it.
     */
    @Serializable
    public data class Web(
        val title: String? = null,
        val url: String,
        val continueButtonLabel: String? = null,
        val negativeButtonLabel: String? = null
    ) : InstructionScreenArguments()
}
