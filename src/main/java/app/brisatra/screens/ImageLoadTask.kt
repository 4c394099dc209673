/*
 * Loads a bitmap from a URL in the background, keeping copies on disk under cacheDir/images.
 * doInBackground builds a cache key from the SHA-256 of the URL with its query string removed.
 * When useCache is set and the cached file is fresh, it decodes that file. Otherwise it downloads
 * the image, decodes it and saves it as PNG. onPostExecute sends the bitmap to onSuccess, or a
 * NullPointerException to onFailure. A run that fails in doInBackground calls onFailure there, on
 * the background thread, and then again from onPostExecute, so a listener can get two failure
 * calls for one load.
 */
package app.brisatra.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.brisatra.core.extensions.sha256
import com.brisatra.core.pub.Brisatra
import java.io.File
import java.io.FileOutputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import kotlin.math.roundToInt

class ImageLoadTask(
    val cacheDir: File,
    val listener: ResultCallback<Bitmap>,
    val useCache: Boolean
) :
    AsyncTask<String, Void, Bitmap?>() {
    val imageDir = File(cacheDir.absolutePath + "/images")

    override fun doInBackground(vararg urls: String?): Bitmap? {
        val urlString = urls.firstOrNull()
        // Cutting at the first "?" means "a.png?v=2" and "a.png?v=3" share one cache file.
        val name = urlString?.split("?")?.firstOrNull()

        if (urlString != null && name != null) {
            try {
                val filename = name.trim().sha256()

                if (useCache && isCacheFresh(filename)) {
                    val bitmap: Bitmap = BitmapFactory.decodeFile(File(imageDir, filename).absolutePath)
                    return bitmap
                } else {
                    // An empty URL downloads nothing and yields null.
                    if (urlString.isNotEmpty()) {
                        val bitmap =
                            URL(urlString).openStream().use { BitmapFactory.decodeStream(it) }
                        // The bitmap is returned even if saving it throws.
                        return try {
                            saveBitmap(filename, bitmap)
                            bitmap
                        } catch (ex: Exception) {
                            listener.onFailure(ex)
                            bitmap
                        }
                    }
                    return null
                }
            } catch (e: Exception) {
                listener.onFailure(e)
                return null
            }
        }
        // Reached when no URL string was passed.
        try {
            throw MalformedURLException("URL is empty")
        } catch (e: Exception) {
            listener.onFailure(e)
        }

        return null
    }

    override fun onPostExecute(result: Bitmap?) {
        if (result != null) {
            listener.onSuccess(result)
        } else {
            listener.onFailure(NullPointerException("Bitmap is null"))
        }
    }

    private fun saveBitmap(name: String, bitmap: Bitmap) {
        try {
            // Creates the images folder on first save.
            val dir: File = if (!imageDir.exists()) {
                File(cacheDir.absolutePath + "/images").apply {
                    mkdirs()
                }
            } else {
                imageDir
            }

            val file = File(dir, name)
            file.createNewFile()
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            Brisatra.logger?.log(e)
        }
    }

    // Cached images older than seven days are deleted and treated as missing.
    private fun isCacheFresh(name: String): Boolean {
        if (!imageDir.exists()) {
            return false
        }

        val file = File(imageDir, name)
        if (file.exists()) {
            val modified = Date(file.lastModified())
            val now = Date()
            val fileAge: Int = try {
                ((now.time - modified.time) / (1000 * 60 * 60 * 24.0)).roundToInt()
            } catch (ex: Exception) {
                -1
            }

            if (fileAge > 7) {
                val f = File(imageDir, name)
                if (f.exists()) {
                    f.delete()
                }
                return false
            }

            return true
        }

        return false
    }
}
