/*
 * Opens the web address passed in the "url" extra inside a full-screen WebView with JavaScript
 * turned on.
 */
package com.renrirel.knownuggetssdk.activities.browser

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.renrirel.knownuggetssdk.R

class BrowserActivity : AppCompatActivity() {

    lateinit var mWebView: WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is switched on before super.onCreate, so content draws behind the system
        // bars; the insets listener below pads the content root back out by the bar sizes.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            applySystemBarInsets(v, insets)
        }
        // The "url" extra must be present, because the cast to a non-null String throws otherwise.
        val url = intent?.getStringExtra("url") as String
        mWebView = findViewById(R.id.wv_container)
        mWebView.settings.javaScriptEnabled = true
        mWebView.loadUrl(url)
    }

    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }
}
