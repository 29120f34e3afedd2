/*
 * Shows a full-screen splash dialog that the user cannot cancel, pulses three loading dots and
 * closes itself on a one-second countdown. onCreateView starts one of two countdown coroutines
 * depending on MyApp.checkRus: one may show an Appodeal interstitial before closing, the other
 * waits on the "age_dialog" preference and obeys blockDismiss. Both store their Job in jobAnimate,
 * so dismissWhenShowingOpenAd must only be called after onCreateView has run.
 */
package com.norlavik.babyskins.ui.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.lifecycle.lifecycleScope
import com.appodeal.ads.Appodeal
import com.norlavik.babyskins.MyApp
import com.norlavik.babyskins.R
import com.norlavik.babyskins.databinding.SplashLoadingBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashFragment : AppCompatDialogFragment() {
    private var fragmentBinding: SplashLoadingBinding? = null
    private var animator1: ObjectAnimator? = null
    private var animator2: ObjectAnimator? = null
    private var animator3: ObjectAnimator? = null
    /**
     * Seconds left before closing. After the first one-second delay it drops by one each second
     * (4, 3, 2, 1, 0, -1), so it first goes below zero about six seconds after the countdown
     * starts.
     */
    private var countTimeHide = 5
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var jobAnimate: Job
    /**
     * Set while the age preference is still pending, so that closing waits three extra seconds
     * once that dialog has been answered.
     */
    private var needDelayAfterAge = false
    /**
     * While true, setAnimateToHide neither counts down nor dismisses; nothing in this class sets
     * it back to false.
     */
    private var blockDismiss = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Stretches the dialog window to fill the screen instead of wrapping its content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentBinding = SplashLoadingBinding.inflate(inflater)
        if (MyApp.checkRus) {
            setAnimateToHide()
        } else {

            setAnimateToHideWithInterstitial()
        }
        // Runs after inflate because animateLoad reads the dot views from fragmentBinding.
        animateLoad()

        return fragmentBinding!!.root
    }

    override fun onDestroyView() {
        fragmentBinding = null
        super.onDestroyView()
    }

    fun dismissWhenShowingOpenAd() {
        // Stops the countdown so it cannot show an interstitial or dismiss a second time after
        // this dismissal.
        jobAnimate.cancel()
        dismissAllowingStateLoss()
    }

    // Counts down once per second; shows an interstitial once loaded after a short wait,
    // and closes the splash when the ad is shown or the countdown runs out.
    private fun setAnimateToHideWithInterstitial() {
        jobAnimate = lifecycleScope.launch {
            if (!isAdded) return@launch
            delay(1000)
            while (true) {
                countTimeHide--

                if (countTimeHide < 3 && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(
                        requireActivity(),
                        Appodeal.INTERSTITIAL
                    )
                    delay(500)
                    // Cancelling its own job stops the loop at the next suspending call, not at
                    // once.
                    jobAnimate.cancel()
                    dismissAllowingStateLoss()
                }
                if (countTimeHide < 0) {
                    jobAnimate.cancel()
                    dismissAllowingStateLoss()
                }
                // Ends the loop once the fragment is detached, so requireActivity is not called on
                // a detached fragment.
                if (!isAdded) return@launch


                delay(1000)
            }
        }
    }

    // Counts down once per second while not blocked; the countdown is held while the
    // age dialog is still pending, and an extra delay is added once it has been answered.
    private fun setAnimateToHide() {
        jobAnimate = lifecycleScope.launch {
            if (!isAdded) return@launch
            delay(1000)
            while (true) {
                if (!blockDismiss) {
                    countTimeHide--

                    if (MyApp.sharedPreferences.getBoolean(
                            "age_dialog",
                            true
                        )
                    ) {
                        needDelayAfterAge = true
                    } else {
                        if (countTimeHide < 0) {
                            if (needDelayAfterAge) {
                                delay(3000)
                            }
                            // Checked again because blockDismiss may have been set during the
                            // three-second wait.
                            if (!blockDismiss) {
                                jobAnimate.cancel()
                                dismissAllowingStateLoss()
                            }
                        }
                    }
                }
                if (!isAdded) return@launch

                delay(1000)
            }
        }
    }

    // Pulses the three loading dots one after another in an endless cycle.
    private fun animateLoad() {
        // Both holders are shared by the three animators; each dot shrinks from 1.5 times its size
        // back to normal.
        val pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f, 1f)
        val pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f, 1f)
        animator1 = ObjectAnimator.ofPropertyValuesHolder(
            fragmentBinding?.addNewCommunityLoad1,
            pvhX, pvhY
        )
        animator2 = ObjectAnimator.ofPropertyValuesHolder(
            fragmentBinding?.addNewCommunityLoad2,
            pvhX, pvhY
        )
        animator3 = ObjectAnimator.ofPropertyValuesHolder(
            fragmentBinding?.addNewCommunityLoad3,
            pvhX, pvhY
        )
        // At 200 ms per dot, one full cycle through the three dots takes about 600 ms.
        animator1?.duration = 200
        animator1?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // The isAdded checks in these listeners are the only thing that ends the cycle
                // once the fragment is detached.
                if (isAdded) animator2?.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator2?.duration = 200
        animator2?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                if (isAdded) animator3?.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator3?.duration = 200
        animator3?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                if (isAdded) animator1?.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator1?.start()
    }

    /**
     * Only the setAnimateToHide loop reads this flag; the interstitial countdown ignores it.
     */
    fun blockDismiss() {
        blockDismiss = true
    }
}
