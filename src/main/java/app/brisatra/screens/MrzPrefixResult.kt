/*
 * Groups an MRZ prefix with its scan location and MRZ format.
 */
package app.brisatra.screens

import com.brisatra.core.ocr.parser.MrzFormat

class MrzPrefixResult(
    val mrzPrefix: MrzPrefix,
    val mrzLocation: ScanFrame,
    val mrzFormat: MrzFormat
)
