/*
 * Shows an error message in a banner that slides in from the top and slides up when hidden, either
 * by code or by its close button. Show and hide act only when visibility actually changes, so
 * repeated calls neither replay the animation nor swap the text.
 */
package com.brisatra.core.flow.views.uiComponents.errorBanner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.annotation.RestrictTo
import com.brisatra.core.R
import app.brisatra.screens.ErrorBannerBinding

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class ErrorBanner : LinearLayout {

    /**
     * Inflated during property initialisation, which runs before each constructor body, so the
     * close button exists when its listener is set.
     */
    private var mBinding: ErrorBannerBinding? =
        ErrorBannerBinding.inflate(LayoutInflater.from(context), this)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mBinding?.closeButton?.setOnClickListener { hideBanner() }
    }

    constructor(context: Context) : super(context) {
        mBinding?.closeButton?.setOnClickListener { hideBanner() }
    }

    var text: String
        get() = mBinding?.errorText?.text.toString()
        set(text) {
            mBinding?.errorText?.text = text
        }

    fun showBanner(text: String?, showCloseButton: Boolean = true) {
        if (text.isNullOrEmpty()) {
            hideBanner()
            return
        }
        // While the banner is already visible, a new message is ignored rather than replacing the
        // shown one.
        if (this.visibility != VISIBLE) {
            this.text = text
            visibility = VISIBLE
            if (!showCloseButton) {
                mBinding?.closeButton?.visibility = GONE
            } else {
                mBinding?.closeButton?.visibility = VISIBLE
            }
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_top))
        }
    }

    fun hideBanner() {
        if (this.visibility != GONE) {
            visibility = GONE
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up_to_top))
        }
    }
}
