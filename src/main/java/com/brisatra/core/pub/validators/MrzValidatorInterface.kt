/*
 * Contract for validators that hold optional MRZ data, which callers can replace.
 */
package com.brisatra.core.pub.validators

import com.brisatra.core.pub.result.MrzDataResult

interface MrzValidatorInterface {
    var mrzData: MrzDataResult?
}
