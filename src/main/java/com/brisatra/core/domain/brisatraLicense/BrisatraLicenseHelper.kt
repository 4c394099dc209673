/*
 * Validates a license string and loads its contents. checkLicense first sanitizes the text. It
 * then has decodeLicense Base64-decode the body and split it into an RSA signature, a salt and a
 * payload. The signature over salt and payload is verified with the key from getRSAPublicKey, and
 * the payload is AES-decrypted, inflated and parsed as JSON. checkLicense stores the decoded model
 * in the shared brisatraLicense field and then requires a matching Android identifier and an
 * unexpired date. Only when every check passes does it fill in the uuid and the token. Each
 * failure is logged and gives null or false, but the field keeps whatever decoding returned.
 */
package com.brisatra.core.domain.brisatraLicense

import android.util.Base64
import androidx.annotation.RestrictTo
import com.brisatra.core.api.Environment
import com.brisatra.core.api.EnvironmentConfiguration
import com.brisatra.core.extensions.EMPTY
import com.brisatra.core.pub.Brisatra
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.Inflater
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

/**
 * Used for decrypting and checking the validity of the provided license
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object BrisatraLicenseHelper {
    /**
     * The loaded Brisatra license
     */
    var brisatraLicense: BrisatraLicense? = null

    /**
     * Removes carriage returns and all trailing and leading whitespace and newlines,
     * then ends the license with a single newline
     */
    private fun sanitizeLicense(license: String) =
        "${license.replace("\r", String.EMPTY).trim().trim('\n')}\n"

    /**
     * Decode the license
     * @param license: license given by the owner of the library
     * @return the Brisatra license model
     */
    private fun decodeLicense(license: String): BrisatraLicense? {
        // Any exception from slicing, crypto, inflating or JSON parsing is caught below and turns
        // into a null result.
        try {
            // The first line is discarded, so the body is expected after a single header line.
            val arrayOfLines = license.split("\n").toMutableList()
            arrayOfLines.remove(arrayOfLines.first())

            val joinToString = arrayOfLines.joinToString()
            val decodedData = Base64.decode(joinToString, 0)

            // Decoded layout is bytes 0–255 signature, 256–271 salt, then payload; a 400-byte
            // decode leaves a 128-byte payload, and fewer than 272 bytes makes copyOfRange throw.
            val rsaSignatureLength = 256
            val cryptoSaltLength = 16

            val rsaSignature = decodedData.copyOfRange(0, rsaSignatureLength)
            val salt = decodedData.copyOfRange(
                rsaSignatureLength,
                rsaSignatureLength + cryptoSaltLength
            )
            val payload =
                decodedData.copyOfRange(rsaSignatureLength + cryptoSaltLength, decodedData.size)

            val publicKey = getRSAPublicKey()
            if (publicKey == null) {
                "Failed to get RSA public key".let {
                    Brisatra.logger?.log(it)
                }
                return null
            }

            // The signature must cover the salt followed by the payload, in that order, or
            // verification fails.
            val signature = Signature.getInstance("SHA256withRSA")
            signature.initVerify(publicKey)
            signature.update(salt)
            signature.update(payload)

            val rsaSignatureValid = signature.verify(rsaSignature)
            if (!rsaSignatureValid) {
                "License signature does not match".let {
                    Brisatra.logger?.log(it)
                }
                return null
            }

            val constants = BrisatraLicenseConstant()
            val isProduction =
                EnvironmentConfiguration.environment == Environment.Production

            // The AES key differs between production and other environments, as chosen by the
            // current EnvironmentConfiguration.
            val key = Base64.decode(constants.loadKey(isProduction), Base64.NO_PADDING)

            // CFB8 needs no padding, so the decrypted output has the same length as the payload;
            // the 16-byte salt serves as the IV, matching the AES block size.
            val cipher = Cipher.getInstance("AES/CFB8/NoPadding")

            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(key, "AES"),
                IvParameterSpec(salt)
            )

            val decryptedSignature = cipher.doFinal(payload)

            // The decrypted bytes are zlib data, since Inflater defaults to expecting a zlib
            // header.
            val decompressor = Inflater()
            decompressor.setInput(decryptedSignature)

            val baos = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            // Each inflate call fills up to 1024 bytes, which are appended until the stream
            // reports its end.
            while (!decompressor.finished()) {
                val count = decompressor.inflate(buffer)
                baos.write(buffer, 0, count)
            }
            // end() frees the inflater's native memory, which is not released otherwise until
            // finalization.
            decompressor.end()
            baos.close()

            val output = baos.toByteArray()

            val jsonStr = output.toString(charset = Charsets.UTF_8)

            // Unknown JSON keys are ignored rather than failing, and a JSON null decodes to a null
            // license.
            return Json {
                ignoreUnknownKeys = true
            }.decodeFromString(BrisatraLicense.serializer().nullable, jsonStr)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Brisatra.logger?.log(e)
            return null
        }
    }

    /**
     * Converts the RSA public key to a PublicKey object
     * @return the RSA public key
     */
    private fun getRSAPublicKey(): RSAPublicKey? {
        try {
            // The first and last lines are dropped, leaving the Base64 body of a key wrapped in
            // header and footer lines.
            val arrayOfLines = EnvironmentConfiguration.rsaPublicKey.split("\n").toMutableList()
            arrayOfLines.remove(arrayOfLines.first())
            arrayOfLines.remove(arrayOfLines.last())

            val joinToString = arrayOfLines.joinToString()
            val pubKeyBytes = Base64.decode(joinToString, Base64.DEFAULT)

            // The decoded bytes must be a DER X.509 SubjectPublicKeyInfo structure.
            val keySpec = X509EncodedKeySpec(pubKeyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(keySpec)

            return publicKey as RSAPublicKey
        } catch (e: java.lang.Exception) {
            Brisatra.logger?.log(e)
            e.printStackTrace()
            return null
        }
    }

    /**
     * Tries to validate a given license.
     * The validation includes a signature check, license identifier check and a date check
     * @param identifier: The identifier used to identify the bundleId or packageName of the application
     * @param license
     * @return Whether the license is valid or not
     */
    fun checkLicense(identifier: String, license: String): Boolean {
        // The same sanitized text feeds both decoding and the token hash, so licenses differing
        // only in carriage returns or outer whitespace yield equal tokens.
        val sanitizedLicense = sanitizeLicense(license)
        brisatraLicense = decodeLicense(sanitizedLicense)

        // The first entry whose applicationId equals the identifier and whose platform is
        // "android" in any letter case is taken.
        val licenseIdentifier = brisatraLicense?.identifiers?.firstOrNull {
            it.applicationId == identifier && it.platform.equals("ANDROID", true)
        }

        if (licenseIdentifier == null) {
            "License identifier invalid".let {
                Brisatra.logger?.log(it)
            }
            return false
        }
        brisatraLicense?.uuid = licenseIdentifier.uuid

        val validUntilString = brisatraLicense?.license?.validUntil
        if (validUntilString.isNullOrEmpty()) {
            "Failed to read license valid until date".let {
                Brisatra.logger?.log(it)
            }
            return false
        }

        // The pattern has no zone, so a value such as "2030-01-31T23:59:59" is read as UTC.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        df.timeZone = TimeZone.getTimeZone("UTC")
        val validUntil: Date?
        try {
            validUntil = df.parse(validUntilString)
        } catch (e: ParseException) {
            "Failed to parse license valid until date".let {
                Brisatra.logger?.log(it)
            }
            return false
        }

        if (validUntil == null) {
            return false
        }

        val currDate = Calendar.getInstance().time

        // The license stays valid up to and including the validUntil instant.
        if (currDate.after(validUntil)) {
            "License has expired".let {
                Brisatra.logger?.log(it)
            }
            return false
        }

        // The token is the uppercase hex SHA-256 of the sanitized license: 32 bytes become 64
        // characters, a byte 0x0A printing as "0A".
        val digest = MessageDigest.getInstance("SHA-256")
        val hash = digest.digest(sanitizedLicense.toByteArray(Charsets.UTF_8))
        brisatraLicense?.token = hash.joinToString(String.EMPTY) { "%02X".format(it) }

        return true
    }
}
