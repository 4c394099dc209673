/*
 * Holds the scan-flow settings and settles them once, in the init block, at construction. First,
 * validators are derived from the document filters. Then contradictory flags are rejected with
 * ConfigurationError. Last, dependent flags are adjusted, including turning the manual flow off.
 * The validation chain is built lazily from whatever state exists at first access.
 */
package com.brisatra.core.pub

import com.brisatra.core.pub.exceptions.ConfigurationError
import com.brisatra.core.pub.filters.DocumentAllowlistFilter
import com.brisatra.core.pub.filters.DocumentBlocklistFilter
import com.brisatra.core.pub.filters.DocumentFilter
import com.brisatra.core.pub.filters.DocumentTypeAllowlistFilter
import com.brisatra.core.pub.instructionScreens.InstructionScreenConfiguration
import com.brisatra.core.pub.validators.DocumentCountryAllowlistValidator
import com.brisatra.core.pub.validators.DocumentCountryBlocklistValidator
import com.brisatra.core.pub.validators.DocumentTypesValidator
import com.brisatra.core.pub.validators.NfcKeyWhenAvailableValidator
import com.brisatra.core.pub.validators.ValidatorInterface
import app.brisatra.screens.ValidationChain
import kotlinx.serialization.Serializable

@Serializable
data class CoreConfiguration(
  var requireDocumentCopy: Boolean = true,
  var enableCropping: Boolean = true,
  var enableManualFlow: Boolean = true,
  var requireMrz: Boolean = false,
  var requireNfcWhenAvailable: Boolean = false,
  internal var readMrzContents: Boolean = true,
  var validators: List<ValidatorInterface> = listOf(),
  var documentFilters: List<DocumentFilter> = listOf(),
  var autoCreateValidators: Boolean = true,
  var isScanHelpEnabled: Boolean = true,
  var requireCroppedImage: Boolean = true,
  var instructionScreenConfiguration: InstructionScreenConfiguration = InstructionScreenConfiguration(),
  var enableVisualInspection: Boolean = false,
) {

  init {
    if (autoCreateValidators) {
      documentChoiceFiltersAutoCreatesValidators()
      // Done once: a copy() of this configuration must not add them a second time.
      autoCreateValidators = false
    }
    // Runs after the derived validators are added but before adjustSettings, so it checks
    // readMrzContents exactly as passed in.
    findSettingsCollisions()
    adjustSettings()
  }

  /**
   * Built once, on first access. Later changes to requireNfcWhenAvailable or validators are not
   * reflected in the chain.
   */
  internal val allValidators: ValidationChain by lazy {
    val chain = ValidationChain(0)

    // The NFC validator goes in first, ahead of every validator from the validators list.
    if (requireNfcWhenAvailable) {
      chain.validators.add(NfcKeyWhenAvailableValidator())
    }
    chain.validators.addAll(validators)

    return@lazy chain
  }

  private fun adjustSettings() {
    if ((requireNfcWhenAvailable || requireMrz) && !readMrzContents) {
      readMrzContents = true
    }

    // Never re-enables the manual flow; it can only turn it off.
    overwriteManualSettingWhenNeeded()
  }

  /**
   * Disables the manual flow when document filters or
   * country allowlist/blocklist validators are configured.
   */
  private fun overwriteManualSettingWhenNeeded() {
    // Kept in a local and written back once at the end; forEach cannot break, so every filter is
    // visited even after one has already disabled the flow.
    var manualFlowEnabled = this.enableManualFlow
    this.documentFilters.forEach {
      when (it) {
        is DocumentAllowlistFilter,
        is DocumentBlocklistFilter,
        is DocumentTypeAllowlistFilter,
          -> {
          manualFlowEnabled = false
        }
      }
    }
    // Auto-created country validators also land here, so a country filter disables the flow
    // through both loops.
    for (validator in this.validators) {
      when (validator) {
        is DocumentCountryAllowlistValidator,
        is DocumentCountryBlocklistValidator,
          -> {
          manualFlowEnabled = false
          break
        }
      }
    }

    this.enableManualFlow = manualFlowEnabled
  }

  private fun documentChoiceFiltersAutoCreatesValidators() {
    // Works on a new mutable list and reassigns the property, leaving the caller's list unchanged.
    val validators = this.validators.toMutableList()

    this.documentFilters.forEach {
      when (it) {
        is DocumentBlocklistFilter -> {
          validators.add(DocumentCountryBlocklistValidator(null, it.countryCodes.toMutableList()))
        }
        is DocumentAllowlistFilter -> {
          // Derived validators are appended after any user-supplied ones; for example, two user
          // validators plus one allowlist filter give three, with the derived one last.
          validators.add(DocumentCountryAllowlistValidator(null, it.countryCodes.toMutableList()))
        }
        is DocumentTypeAllowlistFilter -> {
          validators.add(DocumentTypesValidator(documentTypes = it.validDocumentTypes.toMutableList()))
        }
        else -> {}
      }
    }

    this.validators = validators
  }

  @Throws(ConfigurationError::class)
  internal fun findSettingsCollisions() {
    // Throws when the flow would neither capture a document nor return MRZ data; for example,
    // requireDocumentCopy=false with readMrzContents=false fails at construction.
    if (!requireDocumentCopy && !readMrzContents) {
      throw ConfigurationError("""🚫 No flow available for `no document required` and `no MRZ should be returned`""")
    }
    if (requireMrz && !readMrzContents) {
      throw ConfigurationError("""🚫 No flow available for `requiring MRZ documents` and `not reading the MRZ contents`""")
    }
    // NFC is accepted only when readMrzContents is true, whether or not the MRZ is required.
    if (requireNfcWhenAvailable && !readMrzContents) {
      throw ConfigurationError("""🚫 No flow available for `requiring NFC` and `not reading the MRZ contents`""")
    }
  }
}
