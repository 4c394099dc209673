/*
 * Tracks whether an identifier and license string pass BrisatraLicenseHelper.checkLicense, and
 * keeps the latest outcome in authenticationResult. authenticate first syncs the license from
 * BrisatraData.App.license and then runs the check, so callers should call it before reading the
 * result.
 */
package com.brisatra.core.domain.brisatraLicense

import android.util.Log
import com.brisatra.core.BrisatraData

internal class LicenseManager(
    val identifier: String,
    internal var license: String
) {
    enum class BrisatraLicenseAuthenticationResult {
        SuccessFull,
        Error
    }


    /**
     * Starts as Error, so reads before any authenticate call report failure.
     */
    var authenticationResult = BrisatraLicenseAuthenticationResult.Error
        private set


    fun authenticate() {

        // Returns early only after a prior success with the same license as
        // BrisatraData.App.license; otherwise adopts that license if non-null.
        if (identifier.isEmpty() ||
            license.isEmpty() ||
            authenticationResult != BrisatraLicenseAuthenticationResult.SuccessFull ||
            license != BrisatraData.App.license
        ) {
            BrisatraData.App.license?.let { license = it }
        } else {
            return
        }

        // Checked again because the license adopted from BrisatraData may still be empty.
        if (identifier.isEmpty() ||
            license.isEmpty()
        ) {
            authenticationResult = BrisatraLicenseAuthenticationResult.Error
            return
        }

        // Any exception thrown by the check leaves the result as Error and is logged, not
        // rethrown.
        try {
            authenticationResult =
                if (BrisatraLicenseHelper.checkLicense(identifier, license)) {
                    BrisatraLicenseAuthenticationResult.SuccessFull
                } else {
                    BrisatraLicenseAuthenticationResult.Error
                }
        } catch (e: Exception) {
                authenticationResult = BrisatraLicenseAuthenticationResult.Error
            Log.e("Brisatra License", "Tried to license identifier: $identifier")
        }
    }
}
