package com.brisatra.core

import androidx.annotation.RestrictTo

/**
 * Determines the processing flow used when verifying a document.
 *
 * This setting defines whether the SDK performs verification locally or relies on the API.
 *
 * @property Local Uses on-device processing for document verification.
 * @property Api Sends the document data to the API for verification.
 *
 * @see BrisatraData.App
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class ProcessingFlow { Local, Api }
