/*
 * Robolectric tests of how the public start calls refuse or launch a scan: a made-up licence, a
 * device without a camera, a granted camera and a denied camera permission. Each failure reaches
 * the test through an onError that adds to the shared errors list. The tests then check the error
 * types, and either that no activity was launched or that the activity is finishing. The two
 * activity tests build BrisatraCoreActivity directly through startActivity, so that helper sets
 * first what the activity reads: BehindLicence.enter, the view model factory and the result
 * listener.
 */
package com.brisatra.core.pub

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.brisatra.screens.DocumentScanFragment
import com.brisatra.core.AppViewModelFactory
import com.brisatra.core.BehindLicence
import com.brisatra.core.BrisatraCoreActivity
import com.brisatra.core.BrisatraData
import com.brisatra.core.flow.views.flowA.a1.A1ChildFragment
import com.brisatra.core.pub.exceptions.CanceledException
import com.brisatra.core.pub.exceptions.LicenseNotValidException
import com.brisatra.core.pub.exceptions.NoCameraException
import com.brisatra.core.pub.exceptions.NoPermissionException
import com.brisatra.core.pub.listeners.LocalResultListener
import com.brisatra.core.pub.listeners.ResultListener
import com.brisatra.core.pub.result.CoreResult
import com.brisatra.core.pub.result.LocalCoreResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrisatraStartTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit makes a new test class instance for each test method, so this list starts empty in
     * every test.
     */
    private val errors = mutableListOf<Throwable>()
    private val local = object : LocalResultListener {
        override fun onSuccess(result: LocalCoreResult) {}
        override fun onError(e: Throwable) { errors += e }
    }

    @Test
    fun madeUpLicenceIsRefusedAndNothingStarts() {
        Brisatra.setLicense(app, "BRISATRA LICENSE\nbWFkZS11cA==\n")
        Brisatra.startLocal(app, local)
        Brisatra.start(app, object : ResultListener {
            override fun onSuccess(result: CoreResult) {}
            override fun onError(e: Throwable) { errors += e }
        })
        // Both startLocal and start report into the same list, so a count of two means each call
        // reported the licence refusal once.
        assertEquals(2, errors.count { it is LicenseNotValidException })
        // No pending started activity means neither call launched the scan screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutCameraTheStartReportsNoCamera() {
        BehindLicence.enter()
        // Both camera features are switched off, so neither the any-camera nor the front-camera
        // check can find one.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false)
        Brisatra.startLocal(app, local)
        // single() also proves the missing camera was reported exactly once.
        assertTrue(errors.single() is NoCameraException)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun startActivity(): BrisatraCoreActivity {
        BehindLicence.enter()
        Brisatra.viewModelFactory = AppViewModelFactory()
        // Results from the activity go to the same listener, so they land in errors.
        BrisatraData.scanResultListener = local
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(BrisatraCoreActivity::class.java).setup().get()
    }

    @Test
    fun grantedCameraShowsTheFirstScreenAndBackCancels() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = startActivity()
        // Idling the main looper runs the posted fragment transactions before the fragment
        // managers are inspected.
        shadowOf(Looper.getMainLooper()).idle()
        val parent = activity.supportFragmentManager.fragments.filterIsInstance<DocumentScanFragment>().single()
        assertTrue(parent.childFragmentManager.fragments.single() is A1ChildFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // last() is used rather than single() because only the final error, the cancel from back,
        // is checked.
        assertTrue(errors.last() is CanceledException)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deniedCameraReportsNoPermissionAndFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val activity = startActivity()
        // The permission result is delivered by hand, with the request code the library uses for
        // CAMERA and a denied grant, as if the user had refused.
        activity.onRequestPermissionsResult(Brisatra.getPermissionInt("CAMERA"), arrayOf(Manifest.permission.CAMERA),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(errors.single() is NoPermissionException)
        assertTrue(activity.isFinishing)
    }
}
