/*
 * Checks the small conversion helpers against worked inputs: time and duration labels from
 * TimeUtils, sizes, initials and name filtering from AppUtils, plus log-file writing, network
 * state, MD5, PrefBase encryption, dialogs, stored maps and bitmap scaling. Each test is separate
 * and runs on Robolectric's application context; the network test changes the shadow
 * ConnectivityManager, and the map test writes under the cache directory.
 */
package com.renrirel.knownuggetssdk.utils

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.appcompat.app.AppCompatActivity
import com.renrirel.knownuggetssdk.modelClasses.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.Calendar

/** The conversions the data layer and its screens rely on: times, sizes, text, files, network, hashes, prefs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilsTest {
    /**
     * Read afresh on every use, since Robolectric gives each test its own application.
     */
    private val ctx: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun shiftDurationsCrossMidnightAndCountdownsSplitUnits() {
        // 22:00 to 06:00 is read as running past midnight: 8 hours, or 480 minutes.
        assertEquals("08 : 00  hrs", TimeUtils.getDifferenceInHrs(2026, Calendar.MARCH, 14, 22, 0, 6, 0))
        assertEquals("08 : 15 hrs", TimeUtils.getDifferenceInHrs(2026, Calendar.MARCH, 14, 9, 30, 17, 45))
        assertEquals("00 : 15 hrs", TimeUtils.getDifferenceInHrs(2026, Calendar.MARCH, 14, 9, 0, 9, 15))
        assertEquals(480L, TimeUtils.getDifferenceInMin(2026, Calendar.MARCH, 14, 22, 0, 6, 0))
        // 3725 s is 3600 + 120 + 5, so one hour, two minutes and five seconds; the true flag drops
        // the seconds.
        assertEquals("1hr 2min 5sec left", TimeUtils.secToTime(3725))
        assertEquals("1hr 2min left", TimeUtils.secToTime(3725, true))
        // Zero units are left out, and anything under 60 s reads as "Less than a minute".
        assertEquals("2min left", TimeUtils.secToTime(120))
        assertEquals("Less than a minute", TimeUtils.secToTime(59))
        assertEquals("2 mins 5 sec", TimeUtils.convertSecToMin(125))
        assertEquals("45 sec", TimeUtils.convertSecToMin(45))
        // A whole minute keeps its trailing space and has no seconds part.
        assertEquals("1 min ", TimeUtils.convertSecToMin(60))
    }

    @Test
    fun dayKeysAndDayComparisonsFollowTheLocalCalendar() {
        val c = Calendar.getInstance()
        c.set(2026, Calendar.JANUARY, 1, 0, 0, 0)
        c.set(Calendar.MILLISECOND, 0)
        // The day key is yyyyMMdd in local time, so 05:00 on 1 January still gives "20260101";
        // dateToMS reads it back as local midnight and gives 0 when it cannot be parsed.
        assertEquals("20260101", TimeUtils.msToDateData(c.timeInMillis + 5 * 3600_000L))
        assertEquals(c.timeInMillis, TimeUtils.dateToMS("20260101"))
        assertEquals(0L, TimeUtils.dateToMS("not a day"))
        assertEquals(c.timeInMillis, TimeUtils.getZeroHourTimestampFromInput(c.timeInMillis + 23 * 3600_000L))
        assertTrue(TimeUtils.isSameDay(c.timeInMillis, c.timeInMillis + 23 * 3600_000L))
        assertFalse(TimeUtils.isSameDay(c.timeInMillis, c.timeInMillis - 1))
        // Two zero timestamps are not treated as the same day.
        assertFalse(TimeUtils.isSameDay(0, 0))
        // 11 and 13 take "th" although they end in 1 and 3; 21 takes "st" again.
        assertEquals(listOf("st", "nd", "rd", "th", "th", "st"), listOf(1, 2, 3, 11, 13, 21).map { TimeUtils.getDayNumberSuffix(it) })
        c.set(2026, Calendar.MARCH, 14, 9, 0, 0)
        // On the hour, the minutes are left out; otherwise they are padded to two digits.
        assertEquals("9", TimeUtils.getTimeInHrString(c.timeInMillis))
        c.set(Calendar.MINUTE, 5)
        assertEquals("9:05", TimeUtils.getTimeInHrString(c.timeInMillis))
        assertEquals("9:05 AM", TimeUtils.getTimeInString(c.timeInMillis))
        val now = System.currentTimeMillis()
        assertEquals("Today", TimeUtils.getDateForIssue(now))
        assertEquals("Yesterday", TimeUtils.getDateForIssue(now - 24 * 3600_000L))
    }

    @Test
    fun sizesInitialsAndNamelessUsers() {
        assertEquals("512 B", AppUtils.bytes2String(512.0))
        // Sizes step by 1024, and whole results drop the decimal: 1536 bytes gives "1.5 KB", five
        // mebibytes give "5 MB".
        assertEquals("1.5 KB", AppUtils.bytes2String(1536.0))
        assertEquals("5 MB", AppUtils.bytes2String(5.0 * 1024 * 1024))
        assertEquals("2 GB", AppUtils.bytes2String(2.0 * 1024 * 1024 * 1024))
        // Only the first and last words count, so "jane van doe" gives "JD"; a blank name gives
        // "".
        assertEquals("JD", AppUtils.getNameInitials("jane van doe"))
        assertEquals("", AppUtils.getNameInitials("  "))
        assertEquals("03", AppUtils.getTwoDigitString(3))
        val named = User().apply { setFirstName("Ann") }
        val aliasOnly = User().apply { setFirstName(" "); setAlias("Bee") }
        val blank = User().apply { setFirstName(null) }
        // Without the alias flag only Ann stays; with it, a blank first name is kept if an alias
        // is set, while a null name with no alias is dropped either way.
        assertEquals(listOf(named), AppUtils.removeUsersWithEmptyFirstName(listOf(named, aliasOnly, blank), false))
        assertEquals(listOf(named, aliasOnly), AppUtils.removeUsersWithEmptyFirstName(listOf(named, aliasOnly, blank), true))
        assertEquals("Ann", AppUtils.makeSectionsOfTextBold("Ann and Ann", "Ann").toString().substring(0, 3))
        // Each of the two matches gets its own span, and the text itself is unchanged.
        assertEquals(2, AppUtils.makeSectionsOfTextBold("Ann and Ann", "Ann").getSpans(0, 11, Any::class.java).size)
    }

    @Test
    fun logFilesAreAppendedLineByLine() {
        FileWriteUtils.writeToFile(ctx, "first", "test-log.txt")
        FileWriteUtils.writeToFile("second", "test-log.txt", ctx)
        // Both argument orders append one line each to the same file in the app's external files
        // directory.
        assertEquals(listOf("first", "second"), File(ctx.getExternalFilesDir(null), "test-log.txt").readLines())
    }

    @Test
    fun networkStateNeedsAConnectedNetworkWithAnInternetTransport() {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Robolectric starts with an active, connected network.
        assertTrue(NetworkUtils.isConnected(ctx))
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        assertTrue(NetworkUtils.isNetworkConnected(ctx))
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        // A VPN transport alone does not count as connected, while Wi-Fi does.
        assertFalse(NetworkUtils.isNetworkConnected(ctx))
        shadowOf(cm).setActiveNetworkInfo(null)
        // With no active network info, isConnected is false.
        assertFalse(NetworkUtils.isConnected(ctx))
    }

    @Test
    fun md5IsThirtyTwoLowercaseDigitsWithLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""))
        // This digest starts with eight zeros, and they are kept, so the result is always 32
        // characters.
        assertEquals("0000000018e6137ac2caab16074784a6", Md5Utils.md5("jk8ssl"))
    }

    @Test
    fun prefValuesRoundTripAndPlainValuesReadBackUnchanged() {
        val stored = PrefBase.encrypt(ctx, "secret-token")
        assertEquals("secret-token", PrefBase.decrypt(ctx, stored))
        // A value that is not in the encrypted form is returned as it was, so values stored before
        // encryption still read back; an empty value stays empty.
        assertEquals("plain value", PrefBase.decrypt(ctx, "plain value"))
        assertEquals("", PrefBase.encrypt(ctx, ""))
    }

    @Test
    fun aNewTitleMessageDialogClosesTheOneStillOpen() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AlertDialogHelper.showTitleMessageDialog(host, "Saved", "Your request is saved", false, false, null)
        val first = ShadowDialog.getLatestDialog()
        AlertDialogHelper.showTitleMessageDialog(host, "Sent", "Your request is sent", false, false, null)
        // Showing a second dialog dismisses the first one, and only the newer dialog stays open.
        assertFalse(first.isShowing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun savedMapsReadBackAsSaved() {
        val leave = File(ctx.cacheDir, "leave").path
        // The maps are saved to file paths, not preference keys, so each round trip uses its own
        // file under the cache directory.
        SharePrefUtils.setMap(leave, hashMapOf<String, Any>("reason" to "Sick"))
        assertEquals(mapOf("reason" to "Sick"), SharePrefUtils.getMap(leave))
        val names = File(ctx.cacheDir, "names").path
        SharePrefUtils.setStringMap(names, hashMapOf("u1" to "Ann"))
        assertEquals(mapOf("u1" to "Ann"), SharePrefUtils.getStringMap(names))
    }

    @Test
    fun uploadImagesAreScaledToTheMaximumSideKeepingTheirShape() {
        val wide = BitmapHelper.getResizedBitmap(Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888))
        // The longer side is cut to 1024 and the shorter side is scaled by the same factor:
        // 2048×1024 becomes 1024×512, and 500×4000 (factor 3.90625) becomes 128×1024.
        assertEquals(listOf(1024, 512), listOf(wide.width, wide.height))
        val tall = BitmapHelper.getResizedBitmap(Bitmap.createBitmap(500, 4000, Bitmap.Config.ARGB_8888))
        assertEquals(listOf(128, 1024), listOf(tall.width, tall.height))
        val small = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        // An image already within the limit is returned as the same object, not a copy.
        assertTrue(small === BitmapHelper.getResizedBitmap(small))
        assertNotEquals(0, BitmapHelper.toByteArray(small, 80).size)
    }
}
