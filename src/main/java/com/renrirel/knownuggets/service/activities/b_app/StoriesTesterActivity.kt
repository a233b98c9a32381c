/*
 * Hosts a BitesView in a test layout drawn edge to edge, with the root content view padded by the
 * system-bar insets. The view is looked up once in onCreate and kept in a nullable field, so
 * onResume can pass the resume on to it.
 */
package com.renrirel.knownuggets.service.activities.b_app

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.renrirel.knownuggets.service.R
import com.renrirel.knownuggetssdk.views.stories.views.BitesView

class StoriesTesterActivity : AppCompatActivity() {

    var bitesView: BitesView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stories_tester)
        // Padding by all four system-bar insets keeps the content clear of the status and
        // navigation bars that edge-to-edge drawing would otherwise overlap; the insets are
        // returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        bitesView = findViewById(R.id.my_courses_view)
    }

    override fun onResume() {
        super.onResume()
        // Does nothing if the id lookup in onCreate found no view.
        bitesView?.onResume()
    }


}
