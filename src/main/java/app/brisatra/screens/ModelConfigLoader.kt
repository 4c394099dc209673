/*
 * Loads a ConfiguredModel from a JSON file.
 */
package app.brisatra.screens

import com.brisatra.core.genericNeuralModels.ConfiguredModel
import java.io.File
import java.io.FileNotFoundException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object ModelConfigLoader {
    fun loadConfiguredModel(configFile: File): ConfiguredModel? =
        try {
            Json.decodeFromString<ConfiguredModel>(configFile.readText())
        } catch (e: FileNotFoundException) {
            // Only a missing file gives null. Malformed JSON or other read errors still throw to
            // the caller.
            null
        }
}
