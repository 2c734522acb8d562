/*
 * Forwards analytics calls to Crashlytics Answers and echoes each event's properties to the Stetho
 * console. Login, logout and generic events all go through sendEvent into sendCrashlyticsEvent,
 * which logs a custom event. Views go through sendCrashlyticsView, which logs a content view.
 * Exceptions thrown while writing to the console or sending to Answers are swallowed.
 */
package com.ralvavan.afdptemplatemodule

import android.content.Context

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.facebook.stetho.inspector.console.CLog
import com.facebook.stetho.inspector.protocol.module.Console

class DebugAnalyticsController(_context: Context) : AnalyticsDispatcherInterface.AnalyticsControllerInterface<AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<*, *>> {


    protected var _context: Context

    init {
        this._context = _context
    }

    /**
     * No transformer is supplied to the dispatcher; the result is always null.
     */
    override fun buildEventTransformer(): AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<*, *>? {
        return null
    }

    /**
     * Login and logout get no separate handling; they take the same custom-event path as
     * sendEvent.
     */
    override fun trackLogin(event: DefaultAnalyticsEvent) {
        sendEvent(event)
    }

    override fun trackLogOut(event: DefaultAnalyticsEvent) {
        sendEvent(event)
    }

    override fun sendView(event: DefaultAnalyticsEvent) {
        sendCrashlyticsView(event)
    }

    override fun sendEvent(event: DefaultAnalyticsEvent) {
        sendCrashlyticsEvent(event)
    }

    private fun sendCrashlyticsEvent(evt: DefaultAnalyticsEvent) {
        // Every event shares the single name "Analytics", so events are told apart only by their
        // attributes. The package name is added first, then each of the event's properties.
        val event = CustomEvent("Analytics")
        event.putCustomAttribute("app", _context.packageName)
        for ((key, value) in evt.properties) {
            event.putCustomAttribute(key, value)
        }
        // The console echo and the Answers call share one try, so a console failure also skips the
        // Answers call.
        try {
            CLog.writeToConsole(Console.MessageLevel.LOG, Console.MessageSource.CONSOLE_API, evt.properties.toString())
            Answers.getInstance().logCustom(event)
        }catch (e: Exception){}
    }

    private fun sendCrashlyticsView(event: DefaultAnalyticsEvent){
        try {
            val property = event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME.name)
            CLog.writeToConsole(Console.MessageLevel.LOG, Console.MessageSource.CONSOLE_API, event.properties.toString())
            // The view name is used as both content name and content id, and the content type is
            // fixed to "View".
            Answers.getInstance().logContentView(ContentViewEvent()
                    .putContentName(property)
                    .putContentType("View")
                    .putContentId(property))
        }catch (e: Exception){}
    }

}
