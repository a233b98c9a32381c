package com.renrirel.knownuggetssdk.lms.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrirel.knownuggetssdk.AppResources

// Hosts LanguageSelectionView, which reads this activity's intent extras and sets its result.
class LanguageSelectionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_language_selection)
    }
}
