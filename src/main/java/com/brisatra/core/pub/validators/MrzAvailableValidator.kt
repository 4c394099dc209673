/*
 * Validator whose check passes only when MRZ data is set; invalidMessage holds the text for the
 * failing case.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.MrzDataResult
import kotlinx.serialization.Serializable

@Serializable(with = MrzAvailableValidatorSerializer::class)
class MrzAvailableValidator(
    override var mrzData: MrzDataResult?,
) : BaseMrzValidatorInterface {
    override var invalidMessage: String = "Mrz is not available"

    /**
     * Only presence is tested; the MRZ content itself is never inspected.
     */
    override fun validate(): Boolean = mrzData != null
}
