/*
 * Checks under Robolectric that DocumentType.getLocalizedName turns MRZ document codes into
 * display names from the application context: P<, I, IW and V get their own names, and X gets
 * Unknown document.
 */
package com.brisatra.core

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DocumentTypeTest {

    @Test
    fun mrzCodesGetTheirLocalizedNames() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals(listOf("Passport", "Identity card", "Residence permit", "Visa", "Unknown document"),
            listOf("P<", "I", "IW", "V", "X").map { DocumentType.getLocalizedName(context, it) })
    }
}
