package com.brisatra.example

import android.app.Activity
import android.os.Looper
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.CoreConfiguration
import com.brisatra.core.pub.listeners.LocalResultListener
import com.brisatra.core.pub.result.LocalCoreResult
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The example host: does a host app's part and no more. From a plain host Activity it sets the licence text it is
 * given (system property `license`), configures the library, starts a local scan and prints what its listener
 * receives. Run it with `mvn -B test -Dtest=ExampleHost -Dlicense="<licence text>"`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun scan() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Brisatra.setLicense(host, System.getProperty("license", ""))
        Brisatra.configure(CoreConfiguration())
        Brisatra.startLocal(host, object : LocalResultListener {
            override fun onSuccess(result: LocalCoreResult) = println("Scan result: $result")
            override fun onError(e: Throwable) = println("Scan error: $e")
        })
        shadowOf(Looper.getMainLooper()).idle()
    }
}
