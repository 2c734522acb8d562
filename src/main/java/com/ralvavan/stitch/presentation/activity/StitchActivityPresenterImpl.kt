package com.ralvavan.stitch.presentation.activity

import com.ralvavan.stitch.domain.service.interfaces.StitchService
import com.ralvavan.utils.ServiceLocator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Retrieves the default stitch and hands it over to the stitch activity view
 */
class StitchActivityPresenterImpl(private var stitchActivity: StitchActivityContract.StitchActivityView?) : StitchActivityContract.StitchActivityPresenter {

    /**
     * Subscribe to the stitch service to retrieve the default stitch
     */
    override fun loadDefaultStitch() {
        // If no StitchService is registered, the safe calls skip the whole chain and the view gets
        // neither callback. The fetch runs on the io scheduler, and both callbacks run on the main
        // thread.
        ServiceLocator.getInstance()
                .getService(StitchService::class.java)?.getDefaultStitch()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ stitchActivity?.onDefaultStitchRetrieved(it) }, { stitchActivity?.onDefaultStitchError(it) })

    }

    /**
     * Only the view reference is cleared, so later callbacks become no-ops. The subscription
     * itself stays active.
     */
    override fun unsubscribe() {
        stitchActivity = null
    }

}
