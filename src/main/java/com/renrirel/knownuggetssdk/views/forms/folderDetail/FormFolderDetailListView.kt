/*
 * Shows the forms of one folder category, read from NewFormListView.FormFolderDataHolder, as a
 * divided vertical list under the category name. Every constructor runs init, which inflates the
 * layout into this view, binds the list and title, and reads the holder once. Tapping a form
 * starts FormViewActivity for a result as a new form, while tapping its info does nothing. The
 * view's context must be an Activity.
 */
package com.renrirel.knownuggetssdk.views.forms.folderDetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.forms.UserFormAdapter
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm
import com.renrirel.knownuggetssdk.utils.recyclerView.SimpleDividerItemDecoration
import com.renrirel.knownuggetssdk.views.forms.NewFormListView

class FormFolderDetailListView : RelativeLayout {
    private var recyclerView: RecyclerView? = null
    /**
     * Created up front so setupRecyclerView can attach it before any forms are set.
     */
    private var adapter: UserFormAdapter? = UserFormAdapter()
    private var titleView: TextView? = null

    constructor(context: Context?) : super(context) {
        init(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context?, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is true, so the returned view is this layout itself, and lookups search its
        // inflated children.
        val view = inflater.inflate(AppResources.layout.view_form_folder_detail_list, this, true)
        bindViews(view)
        // Read once at construction; later changes to the holder do not reach an existing view.
        val formFolderDetail = NewFormListView.FormFolderDataHolder.getFormCategoryFolder()
        // A null folder or a null form list leaves both the title and the list empty.
        if (formFolderDetail?.userForms != null) {
            titleView?.text = formFolderDetail?.categoryName
            setUserFormList(formFolderDetail?.userForms)
        }
    }

    private fun setUserFormList(userForms: ArrayList<UserForm>?) {
        adapter?.setUsers(userForms)
        // Each call replaces the previous listener.
        adapter?.setUserListener(object : UserFormAdapter.UserFormListener {
            override fun onFormClicked(form: UserForm, postion: Int) {
                openForm(form)
            }

            override fun onInfoClicked(form: UserForm, postion: Int) {
            }

        })
    }


    private fun bindViews(view: View?) {
        recyclerView = view?.findViewById(AppResources.id.rvFormFolderDetail)
        titleView = view?.findViewById(AppResources.id.toolbarTv)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView?.adapter = adapter
        val itemDecoration: RecyclerView.ItemDecoration = SimpleDividerItemDecoration(context)
        recyclerView?.addItemDecoration(itemDecoration)
        recyclerView?.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Sends the form, an is_new flag of true and its key as form_id; a null form throws at the key
     * lookup.
     */
    private fun openForm(form: UserForm?) {
        val intent = Intent(context, FormViewActivity::class.java)
        intent.putExtra("user_form", form)
        intent.putExtra("is_new", true)
        intent.putExtra("form_id", form!!.key)
        // 301 is the request code for the opened form
        (context as Activity).startActivityForResult(intent, 301)
    }

}
