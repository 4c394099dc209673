/*
 * Loads two native libraries and uses them to unpack and decrypt bundled data. ArchiveHelper
 * extracts an in-memory zip into a fixed cache subdirectory, reads files back into in-memory
 * streams, and decrypts payloads. To decrypt, decryptPayload joins two reversed native strings
 * into a key, takes the IV from a fixed offset, calls decryptAES, then copies getByteRange results
 * in 1024-byte chunks. Every native call depends on the init block having loaded the libraries,
 * which happens when a FileHelper is constructed.
 */
package com.brisatra.core.utils

import android.content.Context
import com.brisatra.core.pub.Brisatra
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class FileHelper {

    companion object {

        /**
         *
         * Joins both native strings, each reversed. Used as the AES key.
         *
         */
        @JvmStatic
        fun combineReversedStrings(helper: FileHelper): String {
            // Example: native strings "abc" and "de" give "cba" + "ed" = "cbaed"; the order of the
            // two parts matters.
            val firstReversed = helper.getFirstString().reversed()
            val secondReversed = helper.getSecondString().reversed()
            return firstReversed + secondReversed
        }
    }

    /**
     * Runs on each construction, before any external function of the instance can be called; a
     * library that cannot be found makes construction throw UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("brisatra")
        System.loadLibrary("opensslhelper")
    }

    private external fun getFirstString(): String
    private external fun getSecondString(): String
    external fun decryptAES(ciphertext: ByteArray, key: ByteArray, iv: ByteArray)
    external fun getByteRange(begin: Int, size: Int): ByteArray

    /**
     *
     * [ArchiveHelper] class.
     *
     * Holds utility methods to unzip, read and decrypt archives.
     *
     */
    class ArchiveHelper {
        companion object {

            /**
             *
             * Unzips given [ByteArray] to a cache directory inside [Context].
             *
             * @param context       [Context] to access application cache directory.
             * @param zipAsBytes    zip archive as a byte array.
             *
             */
            @JvmStatic
            @Throws(IOException::class)
            fun unzipToCache(context: Context, zipAsBytes: ByteArray) {
                val dataDirectory = "ocr-mrz-t2"
                ZipInputStream(ByteArrayInputStream(zipAsBytes)).use { zipInputStream ->
                    var zipEntry: ZipEntry?

                    if (!File(context.cacheDir, dataDirectory).exists()) {
                        File(context.cacheDir, dataDirectory).mkdir()
                    }

                    // The trailing separator keeps a sibling such as ocr-mrz-t2x from passing the
                    // prefix check below.
                    val basePath = File(context.cacheDir, dataDirectory).canonicalPath + File.separator

                    while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
                        val fileName: String = zipEntry!!.name

                        if (fileName.contains("__MAC")) {
                            continue
                        }

                        val outputFile = File(context.cacheDir, "$dataDirectory/$fileName")
                        // Canonical paths resolve ".." segments, so an entry named ../x falls
                        // outside basePath and aborts the whole extraction with IOException; files
                        // written before it stay in place.
                        if (!outputFile.canonicalPath.startsWith(basePath)) {
                            throw IOException("Zip entry is outside of the target directory: $fileName")
                        }

                        FileOutputStream(outputFile).use { fileOutputStream ->
                            val buffer = ByteArray(4096)
                            var length: Int

                            // read returns -1 at the end of the current entry, not of the whole
                            // archive, so each file receives only its own bytes.
                            while (zipInputStream.read(buffer).also { length = it } != -1) {
                                fileOutputStream.write(buffer, 0, length)
                            }

                            fileOutputStream.close()
                            zipInputStream.closeEntry()
                        }
                    }

                    zipInputStream.close()
                }
            }

            /**
             *
             * Reads a provided file into a [ByteArrayInputStream].
             *
             * @param file              file that is to-be-read.
             *
             * @return                  [ByteArrayInputStream] with read data from a provided file,
             *                          or an empty stream if the file could not be read.
             *
             */
            @JvmStatic
            fun readFileToStream(file: File): ByteArrayInputStream {
                try {
                    FileInputStream(file).use { fileInputStream ->
                        ByteArrayOutputStream(file.length().toInt()).also { byteArrayOutputStream ->
                            val byteArray = ByteArray((file.length().toInt() / 1000).coerceAtLeast(1))

                            while (true) {
                                val bytesRead = fileInputStream.read(byteArray)

                                if (bytesRead == -1) {
                                    return ByteArrayInputStream(byteArrayOutputStream.toByteArray())
                                } else {
                                    byteArrayOutputStream.write(byteArray, 0, bytesRead)
                                }
                            }
                        }
                    }
                } catch (exc: FileNotFoundException) {
                    // Both errors are only logged; the caller gets the empty stream below and
                    // cannot tell a failed read from an empty file.
                    Brisatra.logger?.log(exc)
                } catch (exc: IOException) {
                    Brisatra.logger?.log(exc)
                }
                return ByteArrayInputStream(byteArrayOf())
            }

            /**
             *
             * Decrypts a payload. The IV is read from bytes 256 to 272; the returned data starts at byte 272.
             *
             */
            @JvmStatic
            fun decryptPayload(payloadAsBytes: ByteArray?): ByteArray? {
                // A null payload is returned unchanged. Any other payload must be at least 272
                // bytes, because copyOfRange(256, 272) throws IndexOutOfBoundsException for
                // anything shorter.
                if(payloadAsBytes == null){
                    return payloadAsBytes
                }
                val fileHelper = FileHelper();
                val keyBytes = combineReversedStrings(fileHelper).toByteArray();
                val ivBytes: ByteArray? = payloadAsBytes.copyOfRange(256, 272);
                if (keyBytes != null && ivBytes != null) {
                    // decryptAES returns nothing; the bytes placed into decryptedByteArray come
                    // from getByteRange calls made afterwards on the same fileHelper instance.
                    fileHelper.decryptAES(payloadAsBytes, keyBytes, ivBytes)
                    val size = payloadAsBytes.size
                    val decryptedByteArray = ByteArray(size)
                    var begin = 0
                    var mSize = 1024
                    // Walks the payload length in 1024-byte steps, shrinking the last step to what
                    // remains: for 2500 bytes the ranges are 0+1024, 1024+1024 and 2048+452.
                    while (begin < size) {
                        if (size < begin + mSize) {
                            mSize = size - begin
                        }
                        val decData: ByteArray = fileHelper.getByteRange(begin, mSize)
                        System.arraycopy(decData, 0, decryptedByteArray, begin, decData.size)
                        begin += mSize
                    }

                    // The first 272 bytes, including the IV region 256..272, are dropped: a
                    // 2500-byte payload yields 2228 bytes.
                    return decryptedByteArray.copyOfRange(272, size)
                }
                return byteArrayOf()
            }
        }
    }
}
