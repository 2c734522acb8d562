/*
 * Shows a book folder in a WebView by serving it from a local HTTP server on the loopback address.
 * onCreate reads the root folder and url extras and starts SimpleWebServer, moving to the next
 * port whenever binding fails. It then sets the layout, configures the WebView and loads the
 * server's root page. After each page loads, a script is injected so that a posted 'OpenbookBack'
 * message calls the OpenBook bridge, which finishes the activity. External http(s) links are
 * handed to other apps, and the server is stopped in onDestroy.
 */
package com.ralvavan.dp.openbook.reader

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ralvavan.dp.reader.R
import java.io.File
import java.net.BindException

private const val LOCAL_HOST = "127.0.0.1"

class OpenBookActivity : AppCompatActivity() {


    /**
     * First port tried; serve raises it by one per bind failure, and both the start URL and the
     * link check read the final value.
     */
    private var port = 8080
    private lateinit var webServer: SimpleWebServer
    /**
     * Looked up on every access, so it can only be used after setContentView has run.
     */
    private val _webview: WebView get() = findViewById<WebView>(R.id._webview)!!

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required: a missing bundle throws here, and a missing value throws at
        // the !! in the serve call.
        val rootFolder = intent.extras!!.getString("root")
        val url = intent.extras!!.getString("url")

        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
        }
        // Remote debugging of page contents is turned on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        }
        // The server is started before the page load below, so the first request finds it
        // listening.
        serve(rootFolder!!, url!!)

        setContentView(R.layout.activity_open_book)

        initializeWebView()
        _webview.loadUrl("http://$LOCAL_HOST:$port/")
    }

    /**
     * Recurses with port + 1 on each BindException, e.g. 8080 busy then 8081; any other start
     * failure is only printed.
     */
    private fun serve(root: String, url: String) {
        try {
            webServer =
                SimpleWebServer(this@OpenBookActivity, LOCAL_HOST, port, File(root), url, false)
            webServer.start()
        } catch (e: BindException) {
            // Port already in use: try the next one
            port++
            serve(root, url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initializeWebView() {
        _webview.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            defaultTextEncodingName = "UTF-8"
            allowContentAccess = true
            allowFileAccess = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setAllowFileAccessFromFileURLs(false);
                setAllowUniversalAccessFromFileURLs(false);
            }

            domStorageEnabled = true
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            _webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // Exposed to page scripts as window.OpenBook, which the script from injectJs uses to close
        // the activity.
        _webview.addJavascriptInterface(OpenBookWebViewInterface(this), "OpenBook")

        _webview.settings.cacheMode = WebSettings.LOAD_DEFAULT

        _webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                injectJs()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))
                    && !url.startsWith("http://$LOCAL_HOST:$port/")) {
                    view.context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                    )
                    return true
                }

                return false
            }
        }

        _webview.webChromeClient = WebChromeClient()

    }

    private fun injectJs() {
        val jsString = """window.addEventListener('message',
            function(event){
                if (event.data.action == 'OpenbookBack'){
                    OpenBook.close();
                }
            }, false);"""

        // Runs after every finished page, because each newly loaded document needs its own
        // listener.
        _webview.loadUrl("javascript:$jsString")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Shuts the server down once the activity is gone.
        webServer.stop()
    }
}
