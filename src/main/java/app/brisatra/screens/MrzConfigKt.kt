/*
 * Builds the path of config.json in an OCR subfolder of the app cache.
 */
package app.brisatra.screens

import android.content.Context
import java.io.File

fun configFile(context: Context): File =
    File(context.cacheDir, "ocr-mrz-t2/config.json")
