package com.brisatra.core.utils

import androidx.test.core.app.ApplicationProvider
import app.brisatra.screens.MrzClassifier
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileHelperTest {

    @Test
    fun modelUnpackingFailsWithoutTheNativeKeySoTheClassifierHasNoModel() {
        // the key and the decryption live in the native libraries brisatra and opensslhelper, which are not here
        assertThrows(UnsatisfiedLinkError::class.java) { FileHelper.ArchiveHelper.decryptPayload(ByteArray(512)) }
        assertNull(FileHelper.ArchiveHelper.decryptPayload(null))

        // nothing was unpacked: the classifier loads no model and classifies nothing
        val classifier = MrzClassifier(ApplicationProvider.getApplicationContext())
        assertNull(classifier.model)
        assertTrue(classifier.classify(FloatArray(5120), 1).isEmpty())
    }

    @Test
    fun readingAFileToAStreamClosesTheFile() {
        val openFiles = File("/proc/self/fd") // this process's open descriptors, on Linux
        val file = File.createTempFile("model", ".pb").apply { writeBytes(ByteArray(2500) { it.toByte() }); deleteOnExit() }

        assertArrayEquals(file.readBytes(), FileHelper.ArchiveHelper.readFileToStream(file).readBytes())
        assertFalse(openFiles.listFiles()!!.any { runCatching { it.canonicalPath }.getOrNull() == file.canonicalPath })
    }
}
