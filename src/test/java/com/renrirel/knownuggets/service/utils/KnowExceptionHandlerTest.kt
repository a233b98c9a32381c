/*
 * Checks the crash path from start to finish. MainActivity installs KnowExceptionHandler as the
 * default uncaught handler, and the test then calls that handler directly with its own thread and
 * error. The handler must start ErrorActivity in a new, cleared task with a text report, kill the
 * process and call System.exit. A SecurityManager that refuses exit turns the exit into a
 * SecurityException the test can catch. The captured intent then opens ErrorActivity: Send must
 * build a mailto intent carrying the whole report, and Cancel must finish the screen.
 */
package com.renrirel.knownuggets.service.utils

import com.renrirel.knownuggets.service.tap
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.TextView
import com.renrirel.knownuggets.service.AppResources
import com.renrirel.knownuggets.service.activities.ErrorActivity
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggets.service.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import java.security.Permission

/** An uncaught exception opens the error screen, which mails the report. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class KnowExceptionHandlerTest {

    /** The handler ends the process; the test keeps the JVM alive by refusing System.exit. */
    private class NoExit : SecurityManager() {
        /**
         * Allows every other permission check, so installing this manager changes nothing but
         * exit.
         */
        override fun checkPermission(perm: Permission) {}
        /**
         * Throwing here gives control back to the caller instead of ending the JVM; the status
         * goes into the message so the test can assert it.
         */
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
    }

    /**
     * The manager is installed only around the handler call and removed in finally, so later code
     * runs without it even if the handler throws something else.
     */
    @Suppress("DEPRECATION")
    private fun crash(handler: Thread.UncaughtExceptionHandler, thread: Thread, error: Throwable): String? {
        System.setSecurityManager(NoExit())
        try {
            handler.uncaughtException(thread, error)
            // Reaching here means the handler returned without calling exit, which the caller sees
            // as null.
            return null
        } catch (e: SecurityException) {
            return e.message
        } finally {
            System.setSecurityManager(null)
        }
    }

    @Test
    fun aCrashOpensTheErrorScreenWhichMailsTheReport() {
        // Clears Robolectric's record of killed processes, so wasKilled below reflects only this
        // crash.
        ShadowProcess.clearKilledProcesses()
        // The main screen installs the handler when it opens.
        Session.signIn()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is KnowExceptionHandler)
        // Drops activities started while the screen was set up, so the next started activity is
        // the one the crash opens.
        shadowOf(screen).clearNextStartedActivities()
        val exit = crash(handler!!, Thread("worker-7"), IllegalStateException("boom & bust"))
        assertEquals("exit 10", exit)
        // Besides exiting, the handler must kill its own pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ErrorActivity::class.java.name, opened.component!!.className)
        // Only these two flag bits are compared, so other flags the handler sets do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            opened.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        val report = opened.getStringExtra("error")!!
        assertTrue(report, report.startsWith("CAUSE OF ERROR :\n\njava.lang.IllegalStateException: boom & bust"))
        assertTrue(report, report.contains("EXCEPTION MESSAGE :\n\nboom & bust\n\nTHREAD :\n\nworker-7"))
        assertTrue(report, report.contains("FIRMWARE :\n\nSDK: 35"))

        val error = Robolectric.buildActivity(ErrorActivity::class.java, opened).setup().get()
        // It says what happened and what Send does.
        val message = error.findViewById<TextView>(AppResources.id.tvError)
        assertTrue(message.isShown)
        assertEquals("Sorry, the app stopped. Send mails the error report to the support team.", message.text.toString())
        // Its two actions say what they do.
        assertEquals(listOf("Send", "Cancel"), listOf(AppResources.id.tvSendEmail, AppResources.id.tvCancel)
            .map { error.findViewById<TextView>(it).text.toString() })
        error.findViewById<View>(AppResources.id.tvSendEmail).tap()
        val mail = shadowOf(error).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val uri: Uri = mail.data!!
        assertEquals("mailto", uri.scheme)
        // The mailto query is percent-encoded, so the subject's space appears as %20.
        assertTrue(uri.toString(), uri.toString().startsWith("mailto:crash-reports@mail.example?cc=support-team@mail.example&subject=CRASH%20REPORT&body="))
        // The whole report, '&' included, travels in the body.
        assertEquals(report, Uri.decode(uri.toString().substringAfter("&body=")))

        // Cancel only has to finish the error screen.
        error.findViewById<View>(AppResources.id.tvCancel).tap()
        assertTrue(error.isFinishing)
    }
}
