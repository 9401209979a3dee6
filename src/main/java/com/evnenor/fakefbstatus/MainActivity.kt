/*
 * Single host activity that swaps the post, edit and add-comment fragments in one container and
 * receives their callbacks. The post screen is the root; editing and adding a comment are pushed
 * on the back stack, and saving in either pops back with onBackPressed before trying to show an
 * interstitial ad. It also drives the banner ad through the activity lifecycle, sets up a rating
 * prompt, and clears the shared DataManager data when destroyed.
 */
package com.evnenor.fakefbstatus

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentTransaction

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import hotchemi.android.rate.AppRate

class MainActivity : FragmentActivity(), PostFragment.FragmentListener,
        EditPostFragment.FragmentListener,
        AddCommentFragment.FragmentListener {

    private var adView: AdView? = null

    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        adView = findViewById(R.id.adView)
        adView?.loadAd(AdRequest.Builder().build())

        interstitialAd = InterstitialAd(this)
        interstitialAd?.adUnitId = getString(R.string.ad_unit_interstitial_id)
        interstitialAd?.loadAd(AdRequest.Builder().build())

        // On recreation the fragment manager restores the existing fragment, so adding
        // PostFragment again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.container, PostFragment.getInstance())
                    .commit()
        }

        // Configures the rating prompt thresholds and records this launch; the dialog call below
        // shows the prompt only once those thresholds are met.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .monitor()

        // Show a dialog if meets conditions
        try {
            AppRate.showRateDialogIfMeetsConditions(this)
        } catch (e: Exception) {
        }
    }

    override fun onEditPost() {

        supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, EditPostFragment.getInstance())
                .addToBackStack(null)
                .commit()
    }

    override fun onAddComment() {

        supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.container, AddCommentFragment.getInstance())
                .addToBackStack(null)
                .commit()
    }

    override fun onSavePost() {

        // Pops the edit screen off the back stack, returning to the post screen.
        onBackPressed()

        showAd()

    }

    override fun onCommentAdded() {

        onBackPressed()

        showAd()

    }

    override fun onDestroy() {

        DataManager.destroy()

        adView?.destroy()

        super.onDestroy()
    }

    override fun onPause() {

        adView?.pause()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    private fun showAd() {
        val show = interstitialAd?.isLoaded

        if (show == null) throw NullPointerException()
        else {
            if (show) {
                interstitialAd?.show()
                // Starts loading the next interstitial right after showing one, so a later save
                // can show an ad; when none has loaded yet, nothing is shown.
                interstitialAd?.loadAd(AdRequest.Builder().build())
            }
        }
    }

}
