/*
 * Adapts the kiosk connection helper to the StitchService contract. Keyed and localized lookups
 * hand the caller's listener straight to the helper. The default stitch instead is requested with
 * an empty key and no locale, and its callback is bridged into an Observable that emits one stitch
 * and then completes, or else fails.
 */
package com.ralvavan.storekit.service

import com.ralvavan.dp.connection.ConnectionHelperKiosk
import com.ralvavan.stitch.domain.model.info.StitchInfo
import com.ralvavan.stitch.domain.service.interfaces.StitchService
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener
import com.ralvavan.utils.service.error.ConnectionError
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Locale

/**
 * Class used to create client stitch def.
 */
class CCStitchService(private val connectionHelperKiosk: ConnectionHelperKiosk): StitchService {

    override fun getStitches(): Single<List<StitchInfo>> {
        TODO("not implemented")
    }

    override fun getStitchWithKeyAndLocale(stitchId: String, locale: Locale, stitchListener: StitchInfoListener) {
        connectionHelperKiosk.getStitchWithKeyAndLocale(stitchId, locale, stitchListener)
    }

    override fun getLocalizedStitchWithKey(stitchId: String, stitchListener: StitchInfoListener) {
        connectionHelperKiosk.getLocalizedStitchWithKey(stitchId, stitchListener)
    }

    /**
     * The default stitch is the one the server answers for a request without key or locale.
     */
    override fun getDefaultStitch(): Observable<StitchInfo> {
        // Observable.create runs the request only on subscription, so each subscriber starts its
        // own request to the helper.
        return Observable.create { emitter ->
            connectionHelperKiosk.getStitchWithKeyAndLocale("", null, object : StitchInfoListener {
                // The error argument is non-null, so success is judged by
                // ConnectionError.isSuccess rather than by a null check.
                override fun onStitchInfoRetrieved(stitchInfo: StitchInfo?, headers: Map<String, Any>?, error: ConnectionError) {
                    // A null stitch counts as a failure even when the error reports success.
                    if (stitchInfo != null && ConnectionError.isSuccess(error)) {
                        emitter.onNext(stitchInfo)
                        emitter.onComplete()
                    } else {
                        // The error's message is kept in the exception text so subscribers can see
                        // why the lookup failed.
                        emitter.onError(IllegalStateException("No default stitch: " + error.message))
                    }
                }

                // If the helper answered only through this callback, the Observable would never
                // emit, complete or fail.
                override fun onStitchInfoListRetrieved(list: List<StitchInfo>?, headers: Map<String, Any>?, error: ConnectionError) {
                    // A single stitch is requested, no list comes back.
                }
            })
        }
    }
}
