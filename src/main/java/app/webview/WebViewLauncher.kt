package app.webview

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.ys.camera.beautiful.ui.webview.DMH5Activity

object WebViewLauncher {
    /**
     * 公共 Webview 启动
     */
    fun openWebView(
        context: Context,
        url: String,
        title: String,
        titleBarType: Int = 0
    ) {
        val intent = Intent().apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", titleBarType)
            setClass(context, DMH5Activity::class.java)
            // Outside an activity (the application context) the page needs a task of its own.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Started inside apply, after the url, title and type extras and the target class are
            // set.
            context.startActivity(this)
        }
    }
}
