// Stand-in for Unity Ads, which no registry serves: once initialized a placement is ready, unless a
// test has set noFill, and a show plays the video to its end at once: start, finish COMPLETED, ready.
package com.unity3d.ads

import android.app.Activity

interface IUnityAdsListener {
    fun onUnityAdsReady(placementId: String)
    fun onUnityAdsStart(placementId: String)
    fun onUnityAdsFinish(placementId: String, result: UnityAds.FinishState)
    fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?)
}

object UnityAds {
    enum class FinishState { COMPLETED, SKIPPED, ERROR }

    enum class UnityAdsError

    /** A test's own call sets it to leave every placement unfilled. */
    var noFill = false
    private var listener: IUnityAdsListener? = null

    fun initialize(activity: Activity, gameId: String, listener: IUnityAdsListener, testMode: Boolean) {
        this.listener = listener
    }

    fun isReady(placementId: String) = listener != null && !noFill

    fun show(activity: Activity, placementId: String) {
        val listener = listener ?: return
        listener.onUnityAdsStart(placementId)
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED)
        listener.onUnityAdsReady(placementId)
    }
}
