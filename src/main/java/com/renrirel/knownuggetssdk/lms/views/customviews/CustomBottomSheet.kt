/*
 * Shows a bottom sheet that the user cannot cancel. It holds a title, a message, a confirm button
 * and an optional cancel button, or a list of strings in place of the text. Callers set
 * buttonCallBack and cancelString, usually through showBottomSheetWithCallback. showBottomSheet
 * then inflates the layout, wires the clicks and keeps the dialog and list view in fields.
 * setListViewWithCallBack fills that list view, so it must follow showBottomSheet.
 */
package com.renrirel.knownuggetssdk.lms.views.customviews

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrirel.knownuggetssdk.AppResources

/**
 * The context must be an Activity, because showBottomSheet casts it to one to get a layout
 * inflater.
 */
class CustomBottomSheet(val context: Context) {

    interface ButtonCallBack {
        fun onButtonSubmit()
        fun onCancelClicked()
    }

    interface ListItemCallBack {
        fun onListItemClicked(item: String)
    }

    var dialog: BottomSheetDialog? = null
    var buttonCallBack: ButtonCallBack? = null
    var rv_list: RecyclerView? = null

    /**
     * When non-null, a cancel button with this text is shown. It is never cleared, so later sheets
     * from the same instance also get the button.
     */
    var cancelString: String? = null

    fun showBottomSheet(
        title: String,
        message: String,
        button: String,
        isListView: Boolean = false
    ) {
        val sheet = BottomSheetDialog(context, AppResources.style.TransparentDialog)
        dialog = sheet
        val sheetView = (context as Activity).layoutInflater
            .inflate(AppResources.layout.view_bottom_sheet_dialog, null)
        val tvButton = sheetView.findViewById<TextView>(AppResources.id.tv_button)
        tvButton.text = button

        val tvTitle = sheetView.findViewById<TextView>(AppResources.id.tv_title)

        val tvMessage = sheetView.findViewById<TextView>(AppResources.id.tv_message)

        // Kept in a field so setListViewWithCallBack can attach an adapter after the sheet is
        // built.
        rv_list = sheetView.findViewById<RecyclerView>(AppResources.id.rv_list)

        // With no title, the message moves into the title view. For example, title "" and message
        // "Saved" show "Saved" once, and the message view is hidden.
        if (title.isEmpty()) {
            tvMessage.visibility = View.GONE
            tvTitle.text = message
        } else {
            tvTitle.text = title
        }

        tvMessage.text = message

        tvButton.setOnClickListener {
            if (buttonCallBack != null) {
                buttonCallBack?.onButtonSubmit()
            }
            sheet.dismiss()
        }

        cancelString?.let {
            val tvCancel = sheetView.findViewById<TextView>(AppResources.id.tv_cancel)
            tvCancel.text = it
            tvCancel.visibility = View.VISIBLE
            tvCancel.setOnClickListener {
                // Cancel dismisses and then notifies, the reverse of the submit button's order.
                sheet.dismiss()
                buttonCallBack?.onCancelClicked()
            }

        }

        // List mode shows only the list in place of the text and button
        if (isListView) {
            tvTitle.visibility = View.GONE
            tvMessage.visibility = View.GONE
            tvButton.visibility = View.GONE
            rv_list?.visibility = View.VISIBLE
        }

        // Back press and outside taps do nothing, so the sheet closes only through a button or a
        // list item.
        dialog?.setCancelable(false)
        dialog?.setContentView(sheetView)
        dialog?.show()
    }

    /**
     * Before any showBottomSheet call rv_list is null, so no adapter is attached. Each tap
     * forwards the string and then dismisses the current dialog.
     */
    fun setListViewWithCallBack(list: List<String>, listItemCallBack: ListItemCallBack) {
        rv_list?.adapter = DialogListAdapter(
            list,
            object : ListItemCallBack {
                override fun onListItemClicked(item: String) {
                    listItemCallBack.onListItemClicked(item)
                    dialog?.dismiss()
                }
            }
        )
    }

    class DialogListAdapter(val itemList: List<String>, val listItemCallBack: ListItemCallBack) :
        RecyclerView.Adapter<DialogListViewHolder>() {
        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: DialogListViewHolder, position: Int) {
            holder.initView(itemList[position], listItemCallBack)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogListViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(AppResources.layout.item_bottom_sheet_list, parent, false)

            return DialogListViewHolder(view)
        }
    }

    class DialogListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Only the title view is clickable, and it reports the row's string rather than its
         * position.
         */
        fun initView(title: String, listItemCallBack: ListItemCallBack) {
            val tvTitle = itemView.findViewById<TextView>(AppResources.id.tv_title)
            tvTitle?.let {
                it.text = title
            }
            tvTitle.setOnClickListener {
                listItemCallBack.onListItemClicked(title)
            }
        }

    }

    /**
     * The callback is stored before the sheet is built, and cancelString is left as it is.
     */
    fun showBottomSheetWithCallback(
        title: String,
        message: String,
        button: String,
        buttonCallBack: ButtonCallBack
    ) {
        this.buttonCallBack = buttonCallBack
        showBottomSheet(title, message, button)
    }

    fun showBottomSheetWithCallback(
        title: String,
        message: String,
        button: String,
        tvCancel: String,
        buttonCallBack: ButtonCallBack
    ) {
        this.buttonCallBack = buttonCallBack
        cancelString = tvCancel
        showBottomSheet(title, message, button)
    }

}
