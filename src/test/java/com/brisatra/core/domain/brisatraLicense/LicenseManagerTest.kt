/*
 * Feeds licence texts straight to a LicenseManager and through Brisatra.setLicense, checking that
 * three texts are refused: one shaped like a licence but unsigned, an empty one and a malformed
 * one. check writes the text to BrisatraData.App.license before authenticating a fresh manager for
 * the com.brisatra.core identifier.
 */
package com.brisatra.core.domain.brisatraLicense

import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import com.brisatra.core.BrisatraData
import com.brisatra.core.domain.brisatraLicense.LicenseManager.BrisatraLicenseAuthenticationResult
import com.brisatra.core.pub.Brisatra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseManagerTest {
    private fun check(text: String): BrisatraLicenseAuthenticationResult {
        BrisatraData.App.license = text
        return LicenseManager("com.brisatra.core", text).apply { authenticate() }.authenticationResult
    }

    @Test
    fun madeUpEmptyAndMalformedLicencesAreRefused() {
        // Shaped like a licence (header, signature, salt, payload), but signed by nobody.
        val madeUp = "BRISATRA LICENSE\n" + Base64.encodeToString(ByteArray(400) { it.toByte() }, Base64.DEFAULT)
        for (text in listOf(madeUp, "", "x\n!!")) {
            assertEquals(BrisatraLicenseAuthenticationResult.Error, check(text))
            // A refused check must leave no licence loaded in BrisatraLicenseHelper.
            assertNull(BrisatraLicenseHelper.brisatraLicense)
        }
        // The public entry point must refuse the same made-up text.
        Brisatra.setLicense(ApplicationProvider.getApplicationContext(), madeUp)
        assertFalse(Brisatra.isAuthenticated)
    }
}
