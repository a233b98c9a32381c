/*
 * Unit checks on Helper and on its neighbours TimeAgo and DataUtils. The formatting and hashing
 * functions are asserted with fixed inputs. The session tests first go through Session to start
 * Firebase or to sign in. The signed-in test writes user and org records, clears the cached
 * Helper.user, calls Helper.resolve and waits on Session.idle. The values it checks are therefore
 * read back from shared preferences.
 */
package com.renrirel.knownuggetssdk

import com.google.firebase.auth.FirebaseAuth
import com.renrirel.knownuggets.service.Session
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo
import com.renrirel.knownuggetssdk.utils.DataUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** Helper's rules for times, ids and keys, and the user/org state it reads for the other parts. */
@RunWith(RobolectricTestRunner::class)
class HelperTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun formatMillisGivesHoursMinutesSecondsWithTheSignInFront() {
        // 3,723,000 ms is 3,723 s, that is 1 h 2 min 3 s; minutes and seconds take two digits, and
        // hours are not padded.
        assertEquals("1:02:03", Helper.formatMillis(3_723_000))
        assertEquals("-1:02:03", Helper.formatMillis(-3_723_000))
        // 59,999 ms gives 0:00:59: the leftover 999 ms is dropped, not rounded up.
        assertEquals("0:00:59", Helper.formatMillis(59_999))
        // 360,600,000 ms is 100 h 10 min, so hours are not wrapped at 24.
        assertEquals("100:10:00", Helper.formatMillis(360_600_000))
    }

    @Test
    fun relativeTimesFollowTheirBandsAndTakeSecondsOrMillis() {
        val now = System.currentTimeMillis()
        val minute = 60_000L
        // Each offset is chosen inside one band: 20 s back is "Just now", and 90 s back is the
        // one-minute band.
        assertEquals("Just now", TimeAgo.getTimeAgo(context, now - 20_000))
        assertEquals("A minute ago", TimeAgo.getTimeAgo(context, now - 90_000))
        assertEquals("5m ago", TimeAgo.getTimeAgo(context, now - 5 * minute - 1000))
        // The same instant divided by 1000 gives the same text, so getTimeAgo takes timestamps in
        // seconds as well as in milliseconds.
        assertEquals("5m ago", TimeAgo.getTimeAgo(context, (now - 5 * minute - 1000) / 1000))
        assertEquals("An hour ago", TimeAgo.getTimeAgo(context, now - 70 * minute))
        assertEquals("3h ago", TimeAgo.getTimeAgo(context, now - 3 * 60 * minute - 1000))
        assertEquals("Yesterday", TimeAgo.getTimeAgo(context, now - 30 * 60 * minute))
        // A time ten minutes ahead gives null rather than text.
        assertNull(TimeAgo.getTimeAgo(context, now + 10 * minute))

        // Old bites show their calendar date; the last days of December belong to their own year.
        val endOfYear = Calendar.getInstance().apply { set(2024, Calendar.DECEMBER, 30, 12, 0, 0) }
        // For old times, getTimeAgoBites writes dd/MM/yy and getTimeAgo writes dd-MM-yyyy.
        assertEquals("30/12/24", TimeAgo.getTimeAgoBites(context, endOfYear.timeInMillis))
        assertEquals("30-12-2024", TimeAgo.getTimeAgo(context, endOfYear.timeInMillis))
        // 3,725,000 ms is 1 h 2 min 5 s, and the expected text holds the minutes and seconds part.
        assertEquals("02:05", TimeAgo.getDuration(3_725_000.0))
    }

    @Test
    fun idsAndWordCountsAreStable() {
        // md5 returns the digest as 32 lowercase hex characters, and empty input still yields a
        // full digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Helper.md5("abc"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Helper.md5(""))
        assertEquals(2, Helper.countWords("hi there"))
        // Punctuation attached to words adds nothing to the count.
        assertEquals(2, Helper.countWords("hello, world!"))
        assertEquals(1, Helper.countWords("a"))
        // Empty text counts as zero words, not one.
        assertEquals(0, Helper.countWords(""))
        // The only property checked here is that two calls differ.
        assertTrue(Helper.generateRandomString() != Helper.generateRandomString())
    }

    @Test
    fun withoutASessionThereIsNoUserAndPathsFallBackToFoo() {
        // Starts Firebase without signing in, so there is no current user.
        Session.startFirebase()
        assertFalse(Helper.isAuthenticated(context))
        // With no user, getUserUid returns the fixed fallback "foo".
        assertEquals("foo", Helper.getUserUid(context))
    }

    @Test
    fun aSignedInSessionGivesTheUserTheOrgAndTheOrgRoot() {
        val database = Session.signIn()
        // The uid comes from the SDK's own Firebase app instance, the same one Helper reads.
        val uid = FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).currentUser!!.uid
        assertTrue(Helper.isAuthenticated(context))
        assertEquals(uid, Helper.getUserUid(context))
        assertEquals(Session.ORG, DataUtils.getOrganization(context))

        // The user and org records under clientOrganizations/{org} become the state kept in prefs.
        database.reference.child("clientOrganizations/${Session.ORG}/users/$uid").setValue(mapOf(
            "firstName" to "Ana", "lastName" to "Diaz", "email" to "ana@example.com",
            "organization" to Session.ORG, "isAdmin" to true))
        database.reference.child("clientOrganizations/${Session.ORG}/details").setValue(mapOf("name" to "Acme"))
        Session.idle()
        // Clearing the cached user makes the assertions below see what resolve wrote, not a user
        // left from earlier steps.
        Helper.user = null
        Helper.resolve(context, uid)
        // This idle lets the database reads started by resolve complete before the prefs are read.
        Session.idle()
        val user = Helper.getUserFromSharedPrefs(context)
        assertEquals(uid, user.key)
        assertEquals("Ana", user.firstName)
        assertEquals(Session.ORG, user.organization)
        assertEquals("Acme", Helper.getUserOrganizationFromSharedPrefs(context).name)
    }
}
