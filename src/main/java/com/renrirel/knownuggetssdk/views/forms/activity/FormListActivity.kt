/*
 * Sets up the data-bound activity_form_list layout and places one FormListFragment into its flForm
 * container.
 */
package com.renrirel.knownuggetssdk.views.forms.activity

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.databinding.FrameBinding
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.views.forms.Fragment.FormListFragment

class FormListActivity : BaseToolbarActivity() {
    lateinit var binding: FrameBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, AppResources.layout.activity_form_list)
        val fragment = FormListFragment ()
        // On recreation the fragment manager restores the earlier fragment itself, so adding again
        // would stack a duplicate; the instance built above then goes unused.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(AppResources.id.flForm, fragment, "")
                .commitAllowingStateLoss()
        }
    }
}
