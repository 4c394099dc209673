/*
 * Hosts the camera scan flow by attaching itself to the shared flow controller and, in the Api
 * processing flow, closing early if a readiness check reports false. It starts the flow once
 * camera permission is already held or is granted through the permission dialog.
 * onProcessingFinished removes the camera host fragment, then either shows the processing screen
 * and waits for coreModel's state to reach the scan result listener, or passes the given error
 * straight to that listener. The controller's activity reference is set in onCreate and onResume
 * and cleared in onPause.
 */
package com.brisatra.core

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.core.flow.controller.FragmentDefinition
import com.brisatra.core.flow.views.VIZSharedViewModel
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.exceptions.NoPermissionException
import com.brisatra.core.pub.listeners.LocalResultListener
import com.brisatra.core.pub.listeners.ResultListener
import com.brisatra.core.pub.result.CoreResultWrapper
import com.brisatra.core.services.BeaconReporter
import app.brisatra.screens.CameraHostFragment
import app.brisatra.screens.ViewModelFactories
import kotlinx.coroutines.launch

class BrisatraCoreActivity : AppCompatActivity() {
	
	/**
	 * Both models come from the same factory that owns the flow controller; vizModel supplies the
	 * front and back result flows passed on in onProcessingFinished.
	 */
	private val vizModel: VIZSharedViewModel by viewModels { ViewModelFactories.getViewModelFactory() }
	private val coreModel: CoreViewModel by viewModels { ViewModelFactories.getViewModelFactory() }
	
	
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brisatra_core_flow)
        // Attaches this activity to the controller before start() can be called below, so the
        // controller can place fragments in this activity.
        ViewModelFactories.getViewModelFactory().flowController.apply {
            activity = this@BrisatraCoreActivity
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

       // The collector is launched before isIIntelTenantProvisioned is called, so it is already
       // listening when the result arrives. Only an explicit false ends the flow; true and null
       // values are ignored.
       if (BrisatraData.App.processingFlow == ProcessingFlow.Api) {
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    coreModel.ready.collect {
                        if (it == false) {
                            BrisatraData.scanResultListener?.onError(Exception("Tenant is not provisioned."))
                            finish()
                        }
                    }
                }
            }

            coreModel.isIIntelTenantProvisioned()
        }


        // check for permissions
        when {
            // With camera permission already granted, the flow starts at once; otherwise the start
            // is deferred to onRequestPermissionsResult, which matches the same
            // getPermissionInt("CAMERA") request code.
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                // permissions are granted, start the flow
                ViewModelFactories.getViewModelFactory().flowController.start()
            }

            else -> {
                // Request the permissions
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA,
                    ), Brisatra.getPermissionInt("CAMERA")
                )
            }
        }

        // Hardware back presses and the toolbar up button (onSupportNavigateUp) both go to the
        // controller's navigateBack.
        onBackPressedDispatcher.addCallback(this, BackPressCallback())

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }

    fun onProcessingFinished(err: Exception?) {
        (supportFragmentManager.fragments.firstOrNull { it is CameraHostFragment })?.also {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        if (err == null) {
            ViewModelFactories.getViewModelFactory().flowController.showFragment(
                FragmentDefinition.PROCESSING,
                AnimationDirection.LEFT
            )

           // The collector is launched before finaliseProcessing so that the outcome of that call
           // is observed. States other than Success and Error are ignored.
           lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    coreModel.state.collect { result ->
                        when (result) {
                            is ScanResult.Success -> {
                                // The wrapper subtype must match the listener type:
                                // LocalResultListener takes Local, InternalResultListener takes
                                // ApiInternal, and any other ResultListener takes Api. A mismatch
                                // fails the cast with ClassCastException.
                                when (val listener = BrisatraData.scanResultListener) {
                                    is LocalResultListener -> listener.onSuccess((result.result as CoreResultWrapper.Local).value)
                                    is ResultListener -> when (listener) {
                                        is InternalResultListener -> listener.onSuccess((result.result as CoreResultWrapper.ApiInternal).value)
                                        else -> listener.onSuccess((result.result as CoreResultWrapper.Api).value)
                                    }
                                }
                                // Scan state and back stack are cleared before finish so that the
                                // next scan does not start from this one's screens or data.
                                BrisatraData.ScanState.reset()
                                ViewModelFactories.getViewModelFactory().flowController.backStack.clear()
                                finish()
                            }
                            is ScanResult.Error -> {
                                BrisatraData.scanResultListener?.onError(result.error)
                                BrisatraData.ScanState.reset()
                                ViewModelFactories.getViewModelFactory().flowController.backStack.clear()
                                finish()
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            // Processing combines the front and back result flows, in that order, and its outcome
            // arrives through coreModel.state above.
            coreModel.finaliseProcessing(
                applicationContext,
                listOf(
                    vizModel.frontResultFlow,
                    vizModel.backResultFlow
                )
            )

        } else {
            // A non-null error skips processing entirely and goes through the same reset,
            // back-stack clear and finish as the Error result.
            BrisatraData.scanResultListener?.onError(err)
            BrisatraData.ScanState.reset()
            ViewModelFactories.getViewModelFactory().flowController.backStack.clear()
            finish()
        }
    }

    override fun onDestroy() {
        BrisatraData.clear()
        Brisatra.viewModelFactory = null
        super.onDestroy()
    }

    /**
     * While paused, the controller holds no reference to this activity or a parent fragment;
     * onResume attaches the activity again.
     */
    override fun onPause() {
        ViewModelFactories.getViewModelFactory().flowController.apply {
            activity = null
            parentFragment = null
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ViewModelFactories.getViewModelFactory().flowController.apply {
            activity = this@BrisatraCoreActivity
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, matching the single CAMERA permission requested. An
        // empty array, as from a cancelled request, falls to the denial branch.
        if ((grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED)) {
            when (requestCode) {
                // The activity is attached again before start because onPause may have cleared it
                // while the permission dialog was showing.
                Brisatra.getPermissionInt("CAMERA") -> {
                    // permission granted, start the flow
                    ViewModelFactories.getViewModelFactory().flowController.activity =
                        this@BrisatraCoreActivity
                    ViewModelFactories.getViewModelFactory().flowController.start()
                }
            }
        } else {
            // finish is called first, but the method still goes on to report the denial below.
            finish()

            ViewModelFactories.getViewModelFactory().flowController.apply {
                val exception = NoPermissionException("CAMERA")
                val metadata = BrisatraData.ScanState.state
                // Outside the Api flow, an 'F' report is always sent, and a 'B' report is sent
                // only when both front and back images are present.
                if (BrisatraData.App.processingFlow != ProcessingFlow.Api) {
                    BeaconReporter.report('F', metadata, false)
                    if (metadata.frontImage != null && metadata.backImage != null) {
                        BeaconReporter.report('B', metadata, false)
                    }
                }
                // When the controller still refers to this activity, the error goes through
                // onProcessingFinished, which also resets state and clears the back stack.
                // Otherwise only the listener is told.
                if (activity is BrisatraCoreActivity) {
                    (activity as BrisatraCoreActivity).onProcessingFinished(exception)
                } else {
                    BrisatraData.scanResultListener?.onError(exception)
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        ViewModelFactories.getViewModelFactory().flowController.navigateBack()
        return true
    }

    
    companion object {
        @JvmField
        var requestCounter = 0
    }
    
    /**
     * Enabled from construction, so every back press while the activity is registered is routed to
     * navigateBack instead of the default finish.
     */
    class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            ViewModelFactories.getViewModelFactory().flowController.navigateBack()
        }
    }
}
