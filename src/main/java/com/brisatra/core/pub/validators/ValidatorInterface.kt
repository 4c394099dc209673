/*
 * Extends BaseValidatorInterface with a mutable invalidMessage string that every implementer must
 * expose.
 */
package com.brisatra.core.pub.validators

interface ValidatorInterface : BaseValidatorInterface {
    var invalidMessage: String
}
