/*
 * Drives the OfflineFormManager singleton end to end. saveSubmission rows are reported through
 * OfflineSubmissionListener, loadSubmissions lists them, and clearSubmissions empties the queue.
 * The manager works on its own thread and answers on the main one, so waitFor polls a flag while
 * idling. The singleton keeps its rows and listeners between tests, so the test clears first and
 * removes its listener in finally.
 */
package com.renrirel.knownuggetssdk.database

import com.renrirel.knownuggets.service.Session
import offline.submission.OfflineFormSubmission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The offline-forms queue in Room: responses saved offline, listed for the Sent tab, cleared on sync. */
@RunWith(RobolectricTestRunner::class)
class OfflineFormQueueTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val manager get() = OfflineFormManager.getInstance()

    /** The manager works on its own thread and answers on the main one. */
    private fun waitFor(done: () -> Boolean) {
        // Sets a deadline ten seconds ahead, measured with nanoTime.
        val end = System.nanoTime() + 10_000_000_000L
        while (!done() && System.nanoTime() < end) {
            Thread.sleep(5)
            // The sleep gives the worker time; the idle delivers callbacks posted to the main
            // thread.
            Session.idle()
        }
        assertTrue("no answer from the offline queue", done())
    }

    private fun load(): List<OfflineFormSubmission>? {
        var loaded = false
        var result: List<OfflineFormSubmission>? = null
        // A separate flag marks the answer, since a null list is itself a possible answer.
        manager.loadSubmissions(context) { result = it; loaded = true }
        waitFor { loaded }
        return result
    }

    @Test
    fun savedResponsesAreListedNewestFirstWithTheirStatusAndGoneAfterSync() {
        val added = mutableListOf<String>()
        var cleared = false
        val listener = object : OfflineFormManager.OfflineSubmissionListener {
            override fun onOfflineSubmissionAdded(submission: OfflineFormSubmission) { added += submission.responseKey }
            override fun onOfflineSubmissionsCleared() { cleared = true }
        }
        manager.addListener(listener)
        try {
            manager.clearSubmissions(context)
            waitFor { cleared }
            // Reset so that the final clear is awaited on its own callback.
            cleared = false

            manager.saveSubmission(context, "f1", "Opening", "r1", "u1", false, false, false)
            // Spaces the saves apart so each is later than the one before; the listing expects r4
            // first.
            Thread.sleep(5)
            // The flag triples map to a status: false/false/false gives null, true/true/true gives
            // "rejected", true/false/true gives "pending" and true/false/false gives "submitted".
            // A null form name is listed as "".
            manager.saveSubmission(context, "f2", null, "r2", "u1", true, true, true)
            Thread.sleep(5)
            manager.saveSubmission(context, "f3", "Leave", "r3", "u1", true, false, true)
            Thread.sleep(5)
            manager.saveSubmission(context, "f4", "Audit", "r4", "u1", true, false, false)
            waitFor { added.size == 4 }
            assertEquals(listOf("r1", "r2", "r3", "r4"), added)

            val listed = load()!!
            assertEquals(listOf("r4", "r3", "r2", "r1"), listed.map { it.responseKey })
            val byKey = listed.associateBy { it.responseKey }
            assertNull(byKey["r1"]!!.status)
            assertFalse(byKey["r1"]!!.isWorkflow)
            assertEquals("Opening", byKey["r1"]!!.formName)
            assertEquals("f1", byKey["r1"]!!.formId)
            assertEquals("u1", byKey["r1"]!!.userId)
            assertEquals("rejected", byKey["r2"]!!.status)
            assertEquals("", byKey["r2"]!!.formName)
            assertTrue(byKey["r2"]!!.isRejected && byKey["r2"]!!.isSentToNext)
            assertEquals("pending", byKey["r3"]!!.status)
            assertEquals("submitted", byKey["r4"]!!.status)

            // A second save of one response replaces its row.
            manager.saveSubmission(context, "f1", "Opening v2", "r1", "u1", false, false, false)
            // The listener fires for the replacing save too, but the row count stays at four.
            waitFor { added.size == 5 }
            val again = load()!!
            assertEquals(4, again.size)
            assertEquals("Opening v2", again.first { it.responseKey == "r1" }.formName)

            manager.clearSubmissions(context)
            waitFor { cleared }
            // After a clear the load answers with an empty list, not null.
            assertEquals(emptyList<OfflineFormSubmission>(), load())
        } finally {
            manager.removeListener(listener)
        }
    }
}
