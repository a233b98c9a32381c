package com.renrirel.knownuggets.service.fragments.overTime

import com.renrirel.knownuggets.service.tap
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.activities.leaveRequest.LeaveRequestWebViewActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Test support for the request form screen (LeaveRequestWebViewActivity): presses the form
 * page's approve/reject buttons (they call the page's KnowJSInterface) and fills the remark
 * dialog that follows; reads database values back.
 */
object RequestForm {

    /** Calls [button] of the form page's JavaScript interface, as the page's button does. */
    fun press(detail: LeaveRequestWebViewActivity, button: String) {
        val webView = detail.findViewById<WebView>(AppResources.id.wvForm)
        val page = shadowOf(webView).getJavascriptInterface("KnowJSInterface")
            ?: error("the form page was not loaded")
        page.javaClass.getMethod(button, String::class.java).invoke(page, "{}")
        Session.idle()
    }

    /** Types [remark] into the open remark dialog and confirms it. */
    fun confirm(remark: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(AppResources.id.etRemark).setText(remark)
        dialog.findViewById<View>(AppResources.id.tvPositive).tap()
        Session.idle()
    }

    /** The words of the request buttons (Approve, Reject, Cancel) the screen shows. */
    fun buttons(detail: LeaveRequestWebViewActivity): List<String> =
        listOf(AppResources.id.tvApprove, AppResources.id.tvReject, AppResources.id.tvCancel)
            .map { detail.findViewById<TextView>(it) }.filter { it.isShown }.map { it.text.toString() }

    /** Taps the screen's request button [id] (Approve, Reject or Cancel). */
    fun tap(detail: LeaveRequestWebViewActivity, id: Int) {
        detail.findViewById<View>(id).tap()
        Session.idle()
    }

    fun approve(detail: LeaveRequestWebViewActivity, remark: String) {
        press(detail, "approveButton")
        confirm(remark)
    }

    fun value(ref: DatabaseReference): Any? {
        var value: Any? = null
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Session.idle()
        return value
    }
}
