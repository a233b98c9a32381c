/*
 * Custom RelativeLayout that inflates the forms-to-fill layout, finds its ExpandableListView, and
 * subscribes to the user's actionOn lookups for the current organization in Firebase Realtime
 * Database. Each change in the database replaces formActions with the decoded entries and then
 * calls onFormsLoaded. The subscription starts during construction, is removed when the view
 * leaves the window, and is added again when the view reattaches. The listening flag keeps the
 * listener registered at most once.
 */
package com.renrirel.knownuggetssdk.views.forms.formToFill

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ExpandableListView
import android.widget.RelativeLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.forms.FormActionOn
import com.renrirel.knownuggetssdk.utils.DataUtils

class FormToFillView : RelativeLayout{
    private var listView: ExpandableListView? = null
    /**
     * Kotlin runs property initializers after the super constructor, so the view's context is
     * already set here.
     */
    private var adapter = ExpandableNewFormAdapter(context)
    private var formActions = ArrayList<FormActionOn>()
    private var formQuery: Query? = null
    private var formListener: ValueEventListener? = null
    /**
     * True while formListener is registered on formQuery. The first attach after construction
     * finds it already set and skips adding a duplicate listener.
     */
    private var listening = false

    constructor(context: Context?) : super(context){
        initView(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        initView(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ){
        initView(context, attrs)
    }

    private fun onFormsLoaded() {
    }

    private fun loadFormActionOn() {
        val organization = DataUtils.getOrganization(context)
        // Without an organization or a user, nothing is queried and formListener stays null, so
        // attach and detach have nothing to add or remove.
        if(organization != null && organization.isNotEmpty() && Helper.getUser(context) != null) {
            val formCountRef: Query =
                Helper.clientOrgRef(context).child(organization).child("forms")
                    .child("Lookups").child(Helper.getUserUid(context)).child("actionOn")
            // keepSynced keeps this path's local cache up to date even while no listener is
            // attached.
            formCountRef.keepSynced(true)

            val listener = object :
                    ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A null snapshot leaves the previous formActions untouched. Otherwise the
                        // list is cleared and refilled, skipping children whose decoded value is
                        // null.
                        if (dataSnapshot.value != null) {
                            formActions.clear()
                            for (snapshot in dataSnapshot.children) {
                                val formActionOn = snapshot.getValue(FormActionOn::class.java)
                                if (formActionOn != null) {
                                    formActions.add(formActionOn)
                                }
                            }
                            onFormsLoaded()
                        }
                    }
                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.d("formCountError", databaseError.message)
                    }
                }
            // The query and listener are stored so that the attach and detach callbacks add and
            // remove this exact listener.
            formQuery = formCountRef
            formListener = listener
            formCountRef.addValueEventListener(listener)
            listening = true
        }

    }

    private fun setupAdapter() {
    }

    private fun initView(context: Context?, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        val view = inflater?.inflate(AppResources.layout.view_form_to_fill, this, true)
        listView = view?.findViewById(AppResources.id.formHeaderElv)
        setupAdapter()
        loadFormActionOn()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val listener = formListener
        if (!listening && listener != null) {
            formQuery?.addValueEventListener(listener)
            listening = true
        }
    }

    override fun onDetachedFromWindow() {
        formListener?.let { formQuery?.removeEventListener(it) }
        listening = false
        super.onDetachedFromWindow()
    }

}
