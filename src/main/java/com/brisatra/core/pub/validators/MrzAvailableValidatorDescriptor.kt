/*
 * Serializable surrogate for MrzAvailableValidator, written under that serial name and holding
 * only nullable MRZ data.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.MrzDataResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("MrzAvailableValidator")
@Serializable
data class MrzAvailableValidatorDescriptor(val mrzData: MrzDataResult? = null)
