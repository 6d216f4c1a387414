// Stand-in for Google Mobile Ads' rewarded ads, which no registry serves: a load reports loaded,
// unless a test has set noFill, and a show plays the ad to its end at once: reward earned, then closed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest

interface RewardItem

abstract class RewardedAdCallback {
    open fun onRewardedAdClosed() {}
    open fun onRewardedAdFailedToShow(errorCode: Int) {}
    abstract fun onUserEarnedReward(reward: RewardItem)
}

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

class RewardedAd(context: Context, adUnitId: String) {
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        isLoaded = !noFill
        if (isLoaded) callback.onRewardedAdLoaded() else callback.onRewardedAdFailedToLoad(3) // no fill
    }

    fun show(activity: Activity, callback: RewardedAdCallback) {
        isLoaded = false
        callback.onUserEarnedReward(object : RewardItem {})
        callback.onRewardedAdClosed()
    }

    companion object {
        /** A test's own call sets it to make loads fail. */
        var noFill = false
    }
}
