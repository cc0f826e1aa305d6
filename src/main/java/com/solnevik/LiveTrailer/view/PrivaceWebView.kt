/*
 * Screen that loads the bundled privacy page into its WebView, with a back text that closes it.
 */
package com.solnevik.LiveTrailer.view

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnevik.LiveTrailer.R
import com.solnevik.LiveTrailer.utils.Util

/**
 * Shows the privacy terms shipped in assets/privacy.html. Opened without extras; back closes it.
 */
class PrivaceWebView : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privace)
        Util.setTitleText(this)
        findViewById<WebView>(R.id.privace_webview).loadUrl("file:///android_asset/privacy.html")
        findViewById<TextView>(R.id.privace_back).setOnClickListener { finish() }
    }
}
