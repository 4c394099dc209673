/*
 * Sealed interface joining ValidatorInterface with MrzValidatorInterface.
 */
package com.brisatra.core.pub.validators

sealed interface BaseMrzValidatorInterface : ValidatorInterface,
    MrzValidatorInterface
