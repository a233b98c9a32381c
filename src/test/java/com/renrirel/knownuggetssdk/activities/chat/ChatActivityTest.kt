package com.renrirel.knownuggetssdk.activities.chat

import com.renrirel.knownuggets.service.tap
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.views.chat.ChatTestData
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.ORG_PATH
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.read
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.seed
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.texts
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.uid
import com.renrirel.knownuggetssdk.views.chat.ChatTestData.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A one-to-one chat opened from the CHAT tab's recent chats: the history shows under a bar with the colleague's name and a back arrow, a typed message (not a blank one) and a photo are sent, a long-pressed message is copied and a search finds a message; a deactivated colleague's chat takes none. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
class ChatActivityTest {

    private fun thread() = "$ORG_PATH/chat/messages/" + DataUtils.sortTwoString(uid(), "u2")

    /** Chat tab, then Bruno's row: his message (his app wrote the recent chat on my side) opens in the conversation. */
    private fun openChatWithBrunosMessage(): Pair<ChatActivity, RecyclerView> {
        ChatTestData.signInWithColleagues()
        seed(thread(), mapOf("-0a1" to mapOf("from" to "u2", "to" to uid(), "message" to "Hi Ana", "timestamp" to 1_000L)))
        seed("$ORG_PATH/chat/recentContacts/${uid()}/u2", mapOf("message" to "Hi Ana", "status" to "unseen", "createdAt" to 1_000L))
        val (main, rows) = ChatTestData.chatTab(1)
        ChatTestData.clickRow(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = chat.findViewById<RecyclerView>(AppResources.id.rvChatList)
        assertTrue(waitFor({ list.adapter?.itemCount == 1 }, 8000))
        return chat to list
    }

    /** Attach, Gallery: the picker gives a photo, which opens in the editor; gives the editor's intent and screen. */
    private fun pickPhotoIntoEditor(chat: ChatActivity): Pair<Intent, org.robolectric.android.controller.ActivityController<com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity>> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        chat.findViewById<View>(AppResources.id.ivAttachment).tap()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.llGallery).tap()
        val photo = java.io.File(chat.cacheDir, "photo.jpg")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK,
            Intent().setData(android.net.Uri.fromFile(photo)))
        val edit = shadowOf(chat).nextStartedActivityForResult.intent
        val editorScreen = Robolectric.buildActivity(com.renrirel.knownuggetssdk.imageAnnotation.ImageAnnotationActivity::class.java, edit).setup()
        assertTrue(waitFor({ editorScreen.get().findViewById<android.view.ViewGroup>(AppResources.id.llDrawing).childCount > 0 }, 8000))
        return edit to editorScreen
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // the bar's back arrow read as drawn
    fun showsTheHistoryNewestAtTheBottomAndSendsATypedMessage() {
        ChatTestData.signInWithColleagues()
        // Bruno answered last: his app wrote the recent chat on my side.
        seed(thread(), mapOf(
            "-0a1" to mapOf("from" to uid(), "to" to "u2", "message" to "Hi Bruno", "timestamp" to 1_000L),
            "-0a2" to mapOf("from" to "u2", "to" to uid(), "message" to "Morning!", "timestamp" to 2_000L)))
        seed("$ORG_PATH/chat/recentContacts/${uid()}/u2", mapOf("message" to "Morning!", "status" to "unseen", "createdAt" to 2_000L))

        // The CHAT tab's recent chat with Bruno opens the conversation.
        val (main, rows) = ChatTestData.chatTab(1)
        ChatTestData.clickRow(rows.findViewHolderForAdapterPosition(0)!!.itemView)
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, opened).setup().get()
        assertTrue(texts(chat.findViewById(AppResources.id.tvToolbarTitle)).contains("Bruno Costa"))
        val list = chat.findViewById<RecyclerView>(AppResources.id.rvChatList)
        assertTrue(waitFor({ list.adapter?.itemCount == 2 }))
        // Newest first in the adapter; the reversed layout puts it at the bottom.
        assertTrue(ChatTestData.row(list, 0).contains("Morning!"))
        assertTrue(ChatTestData.row(list, 1).contains("Hi Bruno"))
        // Text messages, sent or received, show no audio player, video thumbnail or document title.
        val media = listOf(AppResources.id.llAudio, AppResources.id.pdfTitleTv, AppResources.id.sent_msg_video_thumbnail_sdv, AppResources.id.received_msg_video_thumbnail_sdv)
        for (row in 0..1) assertTrue(media.none { list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(it)?.isShown == true })

        // A blank message is not sent.
        chat.findViewById<EditText>(AppResources.id.etMessage).setText("   ")
        chat.findViewById<View>(AppResources.id.ivSend).tap()
        Session.idle()
        assertEquals(chat.getString(AppResources.string.msg_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(2, (read(thread()) as Map<*, *>).size)

        chat.findViewById<EditText>(AppResources.id.etMessage).setText("  On my way  ")
        chat.findViewById<View>(AppResources.id.ivSend).tap()
        waitFor({ list.adapter?.itemCount == 3 })

        @Suppress("UNCHECKED_CAST")
        val sent = (read(thread()) as Map<String, Map<String, Any?>>).values.single { it["message"] == "On my way" }
        assertEquals(uid(), sent["from"])
        assertEquals("u2", sent["to"])
        assertEquals("seen", read("$ORG_PATH/chat/recentContacts/${uid()}/u2/status"))
        assertEquals("unseen", read("$ORG_PATH/chat/recentContacts/u2/${uid()}/status"))
        assertEquals("On my way", read("$ORG_PATH/chat/recentContacts/u2/${uid()}/message"))
        assertEquals("", chat.findViewById<EditText>(AppResources.id.etMessage).text.toString())
        // My message reads in its bubble.
        assertEquals(listOf("On my way"), ChatTestData.ownMessage(list.findViewHolderForAdapterPosition(0)!!.itemView))

        // Searching the conversation: the backend (stand-in) answers with the matching messages.
        val search = chat.findViewById<EditText>(AppResources.id.etSearch)
        search.setText("morning")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val matches = chat.findViewById<TextView>(AppResources.id.tvMatchesFound)
        assertTrue(waitFor({ matches.text.toString() == "1 of 1 matches" }))
        // Bruno's name and the back arrow sit in the bar, readable on the org's dark colour; the arrow leaves.
        com.renrirel.knownuggets.service.activities.MainScreen.barAndBack(chat, "Bruno Costa")

        // Bruno deactivated since: his chat, opened again from the recent chat the send left, takes no message.
        seed("$ORG_PATH/users/u2/isActive", false)
        val (again, recent) = ChatTestData.chatTab(1)
        assertTrue(texts(recent.findViewHolderForAdapterPosition(0)!!.itemView).contains("On my way"))
        ChatTestData.clickRow(recent.findViewHolderForAdapterPosition(0)!!.itemView)
        val closed = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        assertEquals(View.GONE, closed.findViewById<View>(AppResources.id.cvFooter).visibility)
        assertEquals(closed.getString(AppResources.string.this_user_is_deactivated),
            closed.findViewById<android.widget.TextView>(AppResources.id.tv_deactive_message).text.toString())
    }

    @Test
    fun theSearchArrowsStopAtTheFirstMatch() {
        val (chat, list) = openChatWithBrunosMessage()
        ChatTestData.db.reference.child(thread()).push().setValue(mapOf("from" to "u2", "to" to uid(), "message" to "Hi again", "timestamp" to 2_000L))
        assertTrue(waitFor({ list.adapter?.itemCount == 2 }))

        // The bar's search finds "hi" in both messages; down on the first match stays there, up moves on.
        shadowOf(chat).clickMenuItem(AppResources.id.media_search)
        val search = chat.findViewById<EditText>(AppResources.id.etSearch)
        search.setText("hi")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val matches = chat.findViewById<TextView>(AppResources.id.tvMatchesFound)
        assertTrue(waitFor({ matches.text.toString() == "1 of 2 matches" }))
        chat.findViewById<View>(AppResources.id.ivDownArrow).tap()
        chat.findViewById<View>(AppResources.id.ivUpArrow).tap()
        assertTrue(matches.text.toString(), waitFor({ matches.text.toString() == "2 of 2 matches" }))
    }

    @Test
    fun aNewConversationListsItsFirstMessageAndTheReply() {
        // No chat with Bruno yet: CHAT tab, the group, its members, Bruno.
        val group = ChatTestData.openGroupFromChatTab()
        shadowOf(group).clickMenuItem(AppResources.id.group_member_list_action)
        val members = Robolectric.buildActivity(com.renrirel.knownuggets.service.activities.chat.GroupMemberListActivity::class.java, shadowOf(group).nextStartedActivity).setup().get()
        val rows = members.findViewById<RecyclerView>(AppResources.id.rvContactsList)
        assertTrue(waitFor({ texts(rows).contains("Bruno Costa") }))
        ChatTestData.clickRow((0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("Bruno Costa") })
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(members).nextStartedActivity).setup().get()
        val list = chat.findViewById<RecyclerView>(AppResources.id.rvChatList)
        waitFor(millis = 1500)

        // My first message is listed at once, then Bruno's reply, written as his app writes it (no backend answers one-to-one chat).
        chat.findViewById<EditText>(AppResources.id.etMessage).setText("Hello Bruno")
        chat.findViewById<View>(AppResources.id.ivSend).tap()
        assertTrue(waitFor({ list.adapter?.itemCount == 1 }))
        assertEquals(listOf("Hello Bruno"), ChatTestData.ownMessage(list.findViewHolderForAdapterPosition(0)!!.itemView))
        ChatTestData.db.reference.child(thread()).push().setValue(mapOf("from" to "u2", "to" to uid(), "message" to "Hi Ana", "timestamp" to System.currentTimeMillis()))
        assertTrue(waitFor({ list.adapter?.itemCount == 2 }))
        assertTrue(ChatTestData.row(list, 0).contains("Hi Ana"))
    }

    @Test
    fun aSentPhotoShowsInTheConversationAndALongPressCopiesAMessage() {
        // Earlier tests' chat screens end their debounced (700 ms) history loads first: ChatHelper keeps one shared query.
        waitFor(millis = 1500)
        val (chat, list) = openChatWithBrunosMessage()

        // A long press on the message offers its options; Copy puts its text on the clipboard.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(AppResources.id.tvMessage).performLongClick()
        Session.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(AppResources.id.tvCopy).tap()
        val clipboard = chat.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("Hi Ana", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Attach, Gallery: the picker gives a photo, the editor saves it unchanged, and the photo is sent.
        val (edit, editorScreen) = pickPhotoIntoEditor(chat)
        val editor = editorScreen.get()
        editor.findViewById<View>(AppResources.id.ivSave).tap()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(editor.isFinishing)
        shadowOf(chat).receiveResult(edit, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertTrue(waitFor({ list.adapter?.itemCount == 2 }, 8000))
        @Suppress("UNCHECKED_CAST")
        val sent = (read(thread()) as Map<String, Map<String, Any?>>).values.single { it["imageURL"] != null }
        assertEquals(uid(), sent["from"])
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(AppResources.id.ivImage).visibility)
        assertEquals(View.GONE, row.findViewById<View>(AppResources.id.tvMessage).visibility)
    }

    @Test
    fun aPhotoMarkedAfterTheEditorTurnsIsSavedAndSent() {
        waitFor(millis = 1500)
        val (chat, list) = openChatWithBrunosMessage()

        // Attach, Gallery: the picked photo opens in the editor.
        val (edit, editorScreen) = pickPhotoIntoEditor(chat)

        // Turned (the editor is made anew), a line drawn on the photo is saved and the marked photo is sent.
        val editor = editorScreen.recreate().get()
        val drawing = editor.findViewById<android.view.ViewGroup>(AppResources.id.llDrawing)
        assertTrue(waitFor({ drawing.childCount > 0 }, 8000))
        Session.idle()
        editor.findViewById<View>(AppResources.id.ivDraw).tap()
        val pen = drawing.getChildAt(0)
        val at = IntArray(2).also { pen.getLocationInWindow(it) }
        val t = android.os.SystemClock.uptimeMillis()
        listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pen.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20L, action,
                at[0] + pen.width * (i + 1) / 4f, at[1] + pen.height * (i + 1) / 4f, 0))
        }
        Session.idle()
        editor.findViewById<View>(AppResources.id.ivSave).tap()
        assertTrue(waitFor({ editor.isFinishing }, 8000))
        shadowOf(chat).receiveResult(edit, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertTrue(waitFor({ list.adapter?.itemCount == 2 }, 8000))
    }
}
