package com.ys.camera.beautiful.ui.webview

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ys.camera.beautiful.R
import com.ys.camera.beautiful.ui.base.BaseDMActivity

/** Shows the page at the "url" extra under a title bar with the "title" extra and a back button. */
class DMH5Activity : BaseDMActivity() {
    override fun getLayoutId(): Int = R.layout.dm_activity_h5

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
        findViewById<View>(R.id.iv_back).setOnClickListener {
            if (webView.canGoBack()) webView.goBack() else finish()
        }
    }
}
