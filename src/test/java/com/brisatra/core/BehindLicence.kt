package com.brisatra.core

import com.brisatra.core.domain.brisatraLicense.BrisatraLicense
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import com.brisatra.core.domain.brisatraLicense.LicenseManager
import com.brisatra.core.pub.Brisatra

/**
 * Test code only: places a test behind the licence check, as if a licence signed by the maker had been loaded. The
 * check itself stays in force: no licence text passes it.
 */
internal object BehindLicence {
    fun enter() {
        BrisatraData.App.license = "test licence"
        val identifier = Brisatra::class.java.getDeclaredField("identifier").apply { isAccessible = true }
        identifier.set(Brisatra, "com.brisatra.core")
        val delegate = Brisatra::class.java.getDeclaredField("licenseManager\$delegate").apply { isAccessible = true }
        val manager = (delegate.get(Brisatra) as Lazy<*>).value as LicenseManager
        LicenseManager::class.java.getDeclaredField("authenticationResult").apply { isAccessible = true }
            .set(manager, LicenseManager.BrisatraLicenseAuthenticationResult.SuccessFull)
        // set last: the licence manager's first authentication (above) clears it
        BrisatraLicenseHelper.brisatraLicense = BrisatraLicense(token = "TEST-TOKEN", uuid = "test-app-uuid")
    }
}
