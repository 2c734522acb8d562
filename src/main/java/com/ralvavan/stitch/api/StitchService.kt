/*
 * Declares the Stitch REST endpoints for Retrofit, which builds their implementation at runtime.
 * Every path is relative to the base URL and starts with v1/application, then narrows to
 * application, store front, locale and widget. Each call returns an RxJava2 Observable of
 * Moshi-decoded entities, and path parameters fill the braces in the URL.
 */
package com.ralvavan.stitch.api

import com.ralvavan.stitch.api.entity.ApplicationEntity
import com.ralvavan.stitch.api.entity.LocaleEntity
import com.ralvavan.stitch.api.entity.StitchEntity
import com.ralvavan.stitch.api.entity.WidgetEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

interface StitchService {

    @GET("v1/application")
    fun getApplications(): Observable<List<ApplicationEntity>>

    @GET("v1/application/{application_id}/store_front")
    fun getStitches(@Path("application_id") applicationId: String): Observable<List<StitchEntity>>

    @GET("v1/application/{application_id}/store_front/{store_front_id}")
    fun getStitch(
        @Path("application_id") applicationId: String,
        @Path("store_front_id") stitchId: Int): Observable<StitchEntity>

    /**
     * The literal segment "default" takes the place of a numeric store front id.
     */
    @GET("v1/application/{application_id}/store_front/default")
    fun getDefaultStitch(@Path("application_id") applicationId: String): Observable<StitchEntity>

    /**
     * Both the store front and the locale are fixed to "default" here, so only the application id
     * varies.
     */
    @GET("v1/application/{application_id}/store_front/default/locale/default")
    fun getDefaultStitchLocale(@Path("application_id") applicationId: String): Observable<LocaleEntity>

    @GET("v1/application/{application_id}/store_front/{store_front_id}/locale")
    fun getLocalizedStitches(
        @Path("application_id") applicationId: String,
        @Path("store_front_id") stitchId: Int): Observable<List<LocaleEntity>>

    @GET("v1/application/{application_id}/store_front/{store_front_id}/locale/{locale}/widget")
    fun getWidgets(
        @Path("application_id") applicationId: String,
        @Path("store_front_id") stitchId: Int,
        @Path("locale") locale: String): Observable<List<WidgetEntity>>

    /**
     * This has the same URL as getWidgets, and only the return type differs. Moshi decodes each
     * widget as a generic map.
     */
    @GET("v1/application/{application_id}/store_front/{store_front_id}/locale/{locale}/widget")
    fun getWidgetsMap(
        @Path("application_id") applicationId: String,
        @Path("store_front_id") stitchId: Int,
        @Path("locale") locale: String): Observable<List<Map<String, Any>>>

    /**
     * The widget_id segment narrows the path to one widget, but the declared result is still a
     * list of WidgetEntity.
     */
    @GET("v1/application/{application_id}/store_front/{store_front_id}/locale/{locale}/widget/{widget_id}")
    fun getWidget(
        @Path("application_id") applicationId: String,
        @Path("store_front_id") stitchId: Int,
        @Path("locale") locale: String,
        @Path("widget_id") widgetId: Int): Observable<List<WidgetEntity>>

    companion object {
        // Matches the v1/ prefix that is written out in each path above.
        const val API_VERSION = "v1/"
    }
}
