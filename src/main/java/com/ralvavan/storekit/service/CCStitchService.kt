package com.ralvavan.storekit.service

import com.ralvavan.dp.connection.ConnectionHelperKiosk
import com.ralvavan.stitch.domain.model.info.StitchInfo
import com.ralvavan.stitch.domain.service.interfaces.StitchService
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener
import io.reactivex.Observable
import io.reactivex.Single
import java.util.Locale

/**
 * Class used to create client stitch def.
 */
class CCStitchService(private val connectionHelperKiosk: ConnectionHelperKiosk): StitchService {

    /**
     * Not implemented: calling this throws NotImplementedError instead of returning an empty list.
     */
    override fun getStitches(): Single<List<StitchInfo>> {
        TODO("not implemented")
    }

    /**
     * Both stitch lookups delegate straight to the kiosk connection helper, and the result arrives
     * through the listener, not as a return value.
     */
    override fun getStitchWithKeyAndLocale(stitchId: String, locale: Locale, stitchListener: StitchInfoListener) {
        connectionHelperKiosk.getStitchWithKeyAndLocale(stitchId, locale, stitchListener)
    }

    override fun getLocalizedStitchWithKey(stitchId: String, stitchListener: StitchInfoListener) {
        connectionHelperKiosk.getLocalizedStitchWithKey(stitchId, stitchListener)
    }

    /**
     * Not implemented: calling this throws NotImplementedError.
     */
    override fun getDefaultStitch(): Observable<StitchInfo> {
        TODO("not implemented")
    }
}
