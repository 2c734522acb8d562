/*
 * Wraps the Stitch HTTP API in Observables. The init block sets up Moshi with two custom adapters,
 * gives it to Retrofit with an RxJava2 call adapter and the OkHttp client, and builds a
 * StitchService. Each public method then forwards its arguments to the matching service call.
 */
package com.ralvavan.stitch.api

import com.ralvavan.stitch.api.adapters.ParallaxedElementAdapter
import com.ralvavan.stitch.api.entity.ApplicationEntity
import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.api.entity.WidgetEntity
import com.ralvavan.stitch.api.entity.WidgetEntityTypeAdapter
import com.squareup.moshi.Moshi
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

class RestApi(
    val baseUrl: String,
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()) {

    private val _service: StitchService

    init {
        // Registering these adapters lets parallaxed elements and widgets nested inside responses
        // decode through custom code rather than by reflection.
        val moshi = Moshi.Builder()
            .add(ParallaxedElementAdapter())
            .add(WidgetEntityTypeAdapter())
            .build()

        val converterFactory = MoshiConverterFactory.create(moshi)

        // Retrofit rejects a baseUrl whose path does not end in '/', so construction throws for
        // such a value.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(converterFactory)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()

        _service = retrofit.create(StitchService::class.java)
    }

    fun getApplications(): Observable<List<ApplicationEntity>> {
        return _service.getApplications()
    }

    fun getStitches(appId: String): Observable<List<StitchEntity>> {
        return _service.getStitches(appId)
    }

    fun getStitch(appId: String, stitchId: Int): Observable<StitchEntity> {
        return _service.getStitch(appId, stitchId)
    }

    fun getDefaultStitch(appId: String): Observable<StitchEntity> {
        return _service.getDefaultStitch(appId)
    }

    fun getDefaultStitchLocale(appId: String): Observable<LocaleEntity> {
        return _service.getDefaultStitchLocale(appId)
    }

    fun getStitchLocales(appId: String, stitchId: Int): Observable<List<LocaleEntity>> {
        // The service method name differs, but the request is the store front's locale list.
        return _service.getLocalizedStitches(appId, stitchId)
    }

    fun getWidgets(appId: String, stitchId: Int, locale: String): Observable<List<WidgetEntity>> {
        return _service.getWidgets(appId, stitchId, locale)
    }

    /**
     * This uses the same endpoint as getWidgets but leaves each widget as an untyped key-value
     * map.
     */
    fun getWidgetsMap(appId: String, stitchId: Int, locale: String): Observable<List<Map<String, Any>>> {
        return _service.getWidgetsMap(appId, stitchId, locale)
    }
}
