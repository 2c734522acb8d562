/*
 * Adapts the repository streams into StitchInfo objects for the StitchService interface, either as
 * RxJava types returned to the caller or by subscribing on the io scheduler and reporting results
 * through a StitchInfoListener. Each lookup parses the stitch id as an Int and combines a stitch
 * stream with a locale or widget stream, copying the stitch name into displayName. Widget lists
 * are mapped through WidgetInfoMapperFactory and numbered in emission order.
 */
package com.ralvavan.stitch.presentation.service

import android.annotation.SuppressLint
import android.content.Context
import com.ralvavan.stitch.api.repository.StitchDataRepository
import com.ralvavan.stitch.api.repository.WidgetDataRepository
import com.ralvavan.stitch.domain.model.StitchModel
import com.ralvavan.stitch.domain.model.Widget
import com.ralvavan.stitch.domain.model.info.StitchInfo
import com.ralvavan.stitch.domain.model.info.WidgetInfo
import com.ralvavan.stitch.domain.service.interfaces.StitchService
import com.ralvavan.stitch.domain.service.listener.StitchInfoListener
import com.ralvavan.stitch.presentation.service.mappers.WidgetInfoMapperFactory
import com.ralvavan.utils.service.error.ConnectionError
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import com.ralvavan.stitch.domain.model.Locale as StitchLocale

/**
 * Suppressed because the Disposables returned by subscribe are discarded, so these subscriptions
 * cannot be cancelled from this class.
 */
@SuppressLint("CheckResult")
class RestApiStitchService(val context: Context,
                           private val stitchDataRepository: StitchDataRepository,
                           private val widgetDataRepositoryFactory: (Int, String) -> WidgetDataRepository) : StitchService {


    override fun getStitchWithKeyAndLocale(stitchId: String, locale: Locale, stitchListener: StitchInfoListener) {
        // No observeOn is applied, so listener callbacks run on the thread the upstream emits on,
        // not the caller's. A non-numeric stitchId makes toInt throw while the chain is built,
        // before subscribe, so the listener is not called.
        getStitchWithKeyAndLocale(stitchId, locale)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { stitchInfo ->
                            stitchListener.onStitchInfoRetrieved(stitchInfo, null, ConnectionError.NO_ERROR)
                        },
                        {
                            // A failure here is reported through onStitchInfoRetrieved with
                            // null data.
                            stitchListener.onStitchInfoRetrieved(null, null, ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError, it.message))
                        })
    }


    private fun getStitchWithKeyAndLocale(stitchId: String, locale: Locale): Single<StitchInfo> {
        // Use the country part, falling back to the language when no country is set
        val localeString: String
        // split always returns at least one element, so index 0 is safe: country "US" gives "US",
        // while an empty country gives [""] and falls back to the language, such as "en".
        val locales = locale.country.split('-')
        if (locales[0].isNotEmpty()) {
            localeString = locales[0]
        }
        else {
            localeString = locale.language
        }

        val stitchObs = stitchDataRepository.getStitch(stitchId.toInt())
        // The widget repository is created per call for this stitch id and the resolved locale
        // string.
        val widgetsObs = widgetDataRepositoryFactory(stitchId.toInt(), localeString).getWidgets()
                .map { widgetList ->
                    val infoList = mutableListOf<WidgetInfo>()
                    // The mapper can return null; skipped widgets do not advance i, so order stays
                    // contiguous: widgets [A, unmapped, B] give A order 0 and B order 1.
                    var i = 0
                    widgetList.forEach { widget: Widget ->
                        val info = WidgetInfoMapperFactory.transform(context, widget)
                        info?.also {
                            it.order = i
                            infoList.add(it)
                            i++
                        }
                    }
                    infoList
                }

        // zip pairs the first emission of each stream, and singleOrError then fails if zip
        // produces no pair (either source empty) or more than one.
        return Observable.zip(stitchObs, widgetsObs,
                BiFunction { stitch: StitchModel, widgets: List<WidgetInfo> ->
                    StitchInfo(stitch.id.toString(), localeString, stitch.isDefault).apply {
                        displayName = stitch.name
                        widgetInfoList = widgets
                    }
                })
                .singleOrError()
    }

    override fun getLocalizedStitchWithKey(stitchId: String, stitchListener: StitchInfoListener) {
        getLocalizedStitchWithKey(stitchId)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { stitchInfoList ->
                            stitchListener.onStitchInfoListRetrieved(stitchInfoList, null, ConnectionError.NO_ERROR)
                        },
                        {
                            // Failures carry the throwable's message, which may be null.
                            stitchListener.onStitchInfoListRetrieved(null, null, ConnectionError(ConnectionError.ConnectionErrorType.ActionFailedError, it.message))
                        })
    }

    private fun getLocalizedStitchWithKey(stitchId: String) : Single<List<StitchInfo>> {
        val stitchObs = stitchDataRepository.getStitch(stitchId.toInt())
        // withLatestFrom drops any locale emitted before stitchObs has produced a value rather
        // than buffering it, so the list can be shorter than the locale list.
        return stitchDataRepository.getLocales(stitchId.toInt())
                .flatMapIterable { it }
                .withLatestFrom(stitchObs, BiFunction { locale: StitchLocale, stitch: StitchModel ->
                    StitchInfo(stitch.id.toString(), locale.locale, stitch.isDefault).apply {
                        displayName = stitch.name
                    }
                } )
                .toList()
    }

    override fun getStitches(): Single<List<StitchInfo>> {
        // Entries get an empty locale string, since no locale is looked up for the list.
        return stitchDataRepository.getStitches()
                .flatMapIterable { it }
                .map { stitch ->
                    StitchInfo(stitch.id.toString(), "", stitch.isDefault).apply {
                        displayName = stitch.name
                    }
                }
                .toList()
    }

    /**
     * Returned unsubscribed, so the caller chooses the scheduler; zip pairs the nth default stitch
     * with the nth default locale.
     */
    override fun getDefaultStitch(): Observable<StitchInfo> {
        return Observable.zip(
                stitchDataRepository.getDefaultStitch(),
                stitchDataRepository.getDefaultStitchLocale(),
                BiFunction { stitch: StitchModel, locale: StitchLocale ->
                    StitchInfo(stitch.id.toString(), locale.locale, stitch.isDefault).apply {
                        displayName = stitch.name
                    }
                })
    }
}
