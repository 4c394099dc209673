/*
 * Contract for validators exposing a mutable, nullable document result.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.DocumentResult

interface DocumentValidatorInterface {
    var document: DocumentResult?
}
