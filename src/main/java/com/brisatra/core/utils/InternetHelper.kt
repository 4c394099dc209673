package com.brisatra.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.brisatra.core.R
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.pub.exceptions.NoInternetException

/**
 *
 * [InternetHelper] object.
 *
 * Holds methods to check for internet connectivity and display appropriate error message when needed.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object InternetHelper {

    /**
     *
     * Checks if there is an active internet connection.
     *
     * @param context   [Context] used to check for [ConnectivityManager.getActiveNetworkInfo]
     *
     * @return          [true] if the active network is connected, [false] otherwise.
     *
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network counts as unavailable.
        return activeNetworkInfo?.isConnected ?: false
    }

    /**
     *
     * Shows a dialog with the given [Context] if there is no internet connection.
     *
     * @param context   A [Context] used to check for [isNetworkAvailable].
     *
     * @param fragment  A [Fragment] that called this method.
     *
     * @return          [true] if the dialog was shown, [false] otherwise.
     *
     * @see isNetworkAvailable
     *
     */
    fun showNoInternetDialogWhenNeeded(context: Context?, fragment: Fragment): Boolean {
        // A null context returns false and shows no dialog, just as when the device is online.
        if (context != null) {
            if (!isNetworkAvailable(context)) {
                AlertDialog.Builder(context).apply {
                    setTitle(context.getString(R.string.ALERT_TITLE_NO_INTERNET))
                    setMessage(R.string.ALERT_BODY_NO_INTERNET)
                    setPositiveButton(context.getString(R.string.BTN_RETRY)) { _, _ ->
                        @Suppress("DEPRECATION")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fragment.fragmentManager?.beginTransaction()?.detach(fragment)?.commitNow()
                            fragment.fragmentManager?.beginTransaction()?.attach(fragment)?.commitNow()
                        } else {
                            fragment.fragmentManager?.beginTransaction()?.detach(fragment)?.attach(fragment)?.commit()
                        }
                    }
                    setNegativeButton(context.getString(R.string.ALERT_BTN_NEGATIVE_NO_INTERNET_CANCEL)) { dialog, _ ->
                        dialog.cancel()
                        (context as BrisatraCoreActivity).onProcessingFinished(NoInternetException())
                    }
                    show()
                }
                // true only means the dialog was shown, not that the user has answered it.
                return true
            }
        }
        return false
    }
}
