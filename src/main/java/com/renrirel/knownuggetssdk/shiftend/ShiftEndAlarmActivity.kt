/*
 * Shows a full-screen Compose alarm for the end of a shift and hosts it in an activity that can
 * appear over the lock screen. The activity copies the launching intent's extras into Compose
 * state fields. A later intent passed through onNewIntent updates those fields, and the screen
 * recomposes with the new data. ShiftEndAlarmScreen ticks once a second to recompute the countdown
 * and to poll a callback that can switch the screen to its auto-clocked-out state. Each button
 * calls back into the activity, which stops the ringtone, re-sends the intent extras as a
 * broadcast action and finishes. Ringing starts from the intent handling and stops on a button
 * action, on a detected auto clock-out and in onDestroy.
 */
package com.renrirel.knownuggetssdk.shiftend

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrirel.knownuggetssdk.R
import kotlinx.coroutines.delay
import java.util.Date

// ── Brand row ──────────────────────────────────────────────────────────────────

@Composable
private fun BrandRow() {
    val context = LocalContext.current
    // The transition moves the dot's alpha from 1 to 0.4 over 800 ms and back again in Reverse
    // mode, so one full pulse takes 1.6 s and repeats for as long as the row is composed.
    val inf = rememberInfiniteTransition(label = "pulse")
    val dotAlpha by inf.animateFloat(
        initialValue = 1f, targetValue = 0.4f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "pulseAlpha"
    )

    // remember has no keys, so the icon is rasterised once while this row stays in the
    // composition, not on every recomposition. Any exception while loading or drawing it yields
    // null, and the row then shows no logo.
    val logoBitmap: ImageBitmap? = remember {
        try {
            val drawable = context.packageManager.getApplicationIcon(context.packageName)
            // A BitmapDrawable already holds a bitmap that can be wrapped directly. Every other
            // drawable type is drawn into a new ARGB_8888 bitmap.
            val bmp = if (drawable is android.graphics.drawable.BitmapDrawable) {
                drawable.bitmap
            } else {
                // intrinsicWidth and intrinsicHeight can be -1 for drawables without an intrinsic
                // size, and createBitmap rejects sizes of zero or less. Clamping to at least 1
                // keeps the bitmap creation valid in that case.
                val w = maxOf(drawable.intrinsicWidth, 1)
                val h = maxOf(drawable.intrinsicHeight, 1)
                android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888).also { bmp ->
                    val canvas = android.graphics.Canvas(bmp)
                    // The bounds must be set before draw. Otherwise the drawable paints into its
                    // default bounds instead of filling the whole bitmap.
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }
            }
            bmp.asImageBitmap()
        } catch (e: Exception) {
            null
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (logoBitmap != null) {
                Image(
                    bitmap = logoBitmap, contentDescription = null,
                    modifier = Modifier.size(30.dp).clip(RoundedCornerShape(8.dp))
                )
            }
            // The 10dp gap stays even when logoBitmap is null, so the text keeps the same indent
            // with or without the logo.
            Spacer(Modifier.width(10.dp))
            Text(
                "KNOW", color = Kn.N800, fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.13).sp
            )
        }
        // Pill-shaped badge on the right. With SpaceBetween on the outer row, the badge sits at
        // the far end from the logo and text.
        Row(
            modifier = Modifier
                .background(Kn.TealLight, RoundedCornerShape(100.dp))
                .border(1.dp, Kn.TealBorder, RoundedCornerShape(100.dp))
                .padding(start = 8.dp, end = 10.dp, top = 5.dp, bottom = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The dot's alpha follows dotAlpha, so this dot is the only pulsing element in the
            // badge.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .alpha(dotAlpha)
                    .background(Kn.Teal, CircleShape)
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "CLOCK-OUT", color = Kn.Teal700, fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold, letterSpacing = 1.2.sp
            )
        }
    }
}

// ── Dashed divider ─────────────────────────────────────────────────────────────

@Composable
private fun DashedDivider() {
    // Draws a single horizontal dashed line across the full width inside a 1dp-tall canvas.
    Canvas(modifier = Modifier
        .fillMaxWidth()
        .height(1.dp)) {
        // The dash intervals are 6 px on and 6 px off, in pixels rather than dp. On denser screens
        // the dashes therefore look shorter, while the stroke width scales with density through
        // toPx.
        drawLine(
            color = Color(0xFFD8DAE0),
            start = Offset(0f, 0f),
            end = Offset(size.width, 0f),
            strokeWidth = 1.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f))
        )
    }
}

// ── Receipt card ───────────────────────────────────────────────────────────────

@Composable
private fun ReceiptCard(
    shiftName: String, locationAddress: String,
    clockedInTimeText: String, clockOutTimeText: String,
    snoozeCount: Int
) {
    // Each detail row appears only when its value is non-empty, and the snoozed row only when
    // snoozeCount is above zero. Each row that appears is followed by its own 10dp gap. The
    // scheduled clock-out line at the bottom is always shown.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Kn.N50, RoundedCornerShape(16.dp))
            .border(1.dp, Kn.N100, RoundedCornerShape(16.dp))
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "TODAY'S SHIFT", color = Kn.N500, fontSize = 10.sp,
            fontWeight = FontWeight.ExtraBold, letterSpacing = 1.4.sp
        )
        Spacer(Modifier.height(14.dp))

        if (shiftName.isNotEmpty()) {
            ReceiptRow("Shift", shiftName); Spacer(Modifier.height(10.dp))
        }
        if (locationAddress.isNotEmpty()) {
            ReceiptRowWithIcon("Location", locationAddress); Spacer(Modifier.height(10.dp))
        }
        if (clockedInTimeText.isNotEmpty()) {
            ReceiptRow("Clocked in", clockedInTimeText); Spacer(Modifier.height(10.dp))
        }
        // The label adds "s" only when the count is above one. For example, 1 gives "1 time" and 3
        // gives "3 times".
        if (snoozeCount > 0) {
            ReceiptRow(
                "Snoozed",
                "$snoozeCount time${if (snoozeCount > 1) "s" else ""}"
            ); Spacer(Modifier.height(10.dp))
        }

        // Dashed divider
        Spacer(Modifier.height(6.dp))
        DashedDivider()
        Spacer(Modifier.height(14.dp))

        // Bottom alignment lines up the 13sp label with the bottom of the much larger 22sp time
        // instead of centring it.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                "Scheduled clock-out", color = Kn.N600, fontSize = 13.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 0.26.sp
            )
            Text(
                clockOutTimeText, color = Kn.Teal700, fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.44).sp
            )
        }
    }
}

@Composable
private fun ReceiptRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Kn.N500, fontSize = 14.sp)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the value all the width left after the label and spacer. The label
        // keeps its natural width, and a long value is end-aligned and cut to one line with an
        // ellipsis.
        Text(
            value, modifier = Modifier.weight(1f), color = Kn.N800, fontSize = 14.sp,
            fontWeight = FontWeight.Bold, letterSpacing = (-0.07).sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.End
        )
    }
}

@Composable
private fun ReceiptRowWithIcon(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Kn.N500, fontSize = 14.sp)
        Spacer(Modifier.width(12.dp))
        // The weighted inner row fills the remaining width and uses Arrangement.End, which pushes
        // the icon and address together to the far edge. A long address is ellipsised on one line.
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.LocationOn, contentDescription = null,
                modifier = Modifier.size(13.dp), tint = Kn.N400
            )
            Spacer(Modifier.width(4.dp))
            Text(
                value, color = Kn.N800, fontSize = 14.sp,
                fontWeight = FontWeight.Bold, letterSpacing = (-0.07).sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.End
            )
        }
    }
}

// ── Main Compose UI ────────────────────────────────────────────────────────────

@Composable
fun ShiftEndAlarmScreen(
    clockOutMillis: Long,
    isShiftEnded: Boolean,
    isAutoClockedOut: Boolean,
    snoozeCount: Int,
    shiftName: String,
    locationAddress: String,
    clockedInMillis: Long,
    snoozeDurationMs: Long,
    onClockOut: () -> Unit,
    onSnooze: () -> Unit,
    onAutoClockOutDetected: () -> Unit,
    checkAutoClockOut: () -> Boolean
) {
    // Holding the current time in state makes each one-second update recompose the countdown.
    var currentTime by remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Keyed on Unit, the loop starts once when the screen enters the composition and runs until it
    // leaves. Changes to the parameters do not restart it.
    LaunchedEffect(Unit) {
        // The first wait skips an immediate tick, because currentTime was just set to the current
        // time.
        delay(1000L)
        while (true) {
            currentTime = System.currentTimeMillis()
            // When isAutoClockedOut is false and checkAutoClockOut returns true, the loop reports
            // it through onAutoClockOutDetected. This check runs on every tick.
            if (!isAutoClockedOut && checkAutoClockOut()) onAutoClockOutDetected()
            delay(1000L)
        }
    }

    // diff is the number of whole seconds left until clock-out, clamped at 0, and is always 0 once
    // the shift has ended. For example, a clock-out 125,400 ms away gives 125.
    val diff = if (isShiftEnded) 0L
    else ((clockOutMillis - currentTime) / 1000L).coerceAtLeast(0L)
    // Minutes are rounded up. For example, 125 s gives (125 + 59) / 60 = 3, so "3 minutes" shows
    // until the count falls below 60 s. When diff is 0 but the shift is not yet marked ended, this
    // gives 0, and the screen shows "0 minutes".
    val minutes = (diff + 59) / 60
    val seconds = diff % 60
    // From 59 s down to 1 s the big number switches to raw seconds, so 45 s left shows "45
    // seconds".
    val isSeconds = diff in 1..59

    // Keyed on clockOutMillis, the formatting reruns only when a new clock-out time arrives, not
    // on each one-second tick.
    val clockOutTimeText = remember(clockOutMillis) { formatTime(clockOutMillis) }
    // A clock-in time of zero or less becomes an empty string, which hides the "Clocked in" row in
    // ReceiptCard.
    val clockedInTimeText = remember(clockedInMillis) {
        if (clockedInMillis > 0) formatTime(clockedInMillis) else ""
    }
    // Integer division truncates, so 90,000 ms is shown as 1 min.
    val snoozeDurationMinutes = (snoozeDurationMs / 60000).toInt()
    // The reminder time is the scheduled clock-out plus the snooze duration, not the current time
    // plus the snooze. For example, a 05:00 PM clock-out with 600,000 ms gives "05:10 PM".
    val snoozeRemindText = remember(clockOutMillis, snoozeDurationMs) {
        formatTime(clockOutMillis + snoozeDurationMs)
    }

    // The system bar insets are added to the content padding so the text and buttons stay clear of
    // the status and navigation bars.
    val systemBarPadding = WindowInsets.systemBars.asPaddingValues()

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Kn.N0)) {

        // Light teal vertical gradient at the top fading to transparent
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Kn.TealLight,
                            Color.Transparent
                        )
                    )
                )
        )

        // The outer column splits the space between a scrolling content area and the buttons below
        // it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 24.dp, end = 24.dp,
                    top = systemBarPadding.calculateTopPadding() + 16.dp,
                    bottom = systemBarPadding.calculateBottomPadding() + 16.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives the scroll area only the height left over after the buttons. The
            // buttons therefore stay pinned at the bottom while the content above them scrolls on
            // short screens.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // ── Brand row ──────────────────────────────────────────────
                BrandRow()

                Spacer(Modifier.height(36.dp))

                // ── Headline ───────────────────────────────────────────────
                val headlineText = when {
                    // Auto clock-out is checked first, so it wins over an ended shift when both
                    // flags are true.
                    isAutoClockedOut -> "AUTO CLOCKED OUT"
                    isShiftEnded -> "YOUR SHIFT HAS ENDED"
                    else -> "YOUR SHIFT ENDS IN"
                }
                Text(
                    headlineText, color = Kn.Teal700, fontSize = 11.sp,
                    fontWeight = FontWeight.ExtraBold, letterSpacing = 1.54.sp
                )
                Spacer(Modifier.height(8.dp))

                // Exactly one body is shown: the auto clock-out message, the live countdown while
                // the shift is still running, or the shift-ended message.
                if (isAutoClockedOut) {
                    Text(
                        "You have been automatically clocked out at $clockOutTimeText",
                        color = Kn.N500, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 8.dp),
                        style = TextStyle(textDirection = TextDirection.Ltr)
                    )
                } else if (!isShiftEnded) {
                    // Bottom alignment sets the unit word on the lower edge of the 96sp number.
                    // Its 12dp bottom padding lifts it slightly above that edge.
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            text = if (isSeconds) "$seconds" else "$minutes",
                            color = Kn.N800, fontSize = 96.sp,
                            fontWeight = FontWeight.ExtraBold, letterSpacing = (-5.28).sp,
                            lineHeight = 91.sp
                        )
                        Spacer(Modifier.width(10.dp))
                        Text(
                            text = if (isSeconds) "seconds" else "minutes",
                            color = Kn.N500, fontSize = 28.sp, fontWeight = FontWeight.Bold,
                            letterSpacing = (-0.56).sp, modifier = Modifier.padding(bottom = 12.dp)
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    // Only the clock-out time inside the sentence gets the darker, semi-bold span.
                    // The words around it keep the base colour and size.
                    Text(
                        buildAnnotatedString {
                            append("Clock out at ")
                            withStyle(
                                SpanStyle(
                                    color = Kn.N700,
                                    fontWeight = FontWeight.SemiBold
                                )
                            ) {
                                append(clockOutTimeText)
                            }
                            append(".")
                        },
                        color = Kn.N500, fontSize = 15.sp,
                        style = TextStyle(textDirection = TextDirection.Ltr)
                    )
                } else {
                    Text(
                        "Shift ended at $clockOutTimeText",
                        color = Kn.N500, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(top = 8.dp),
                        style = TextStyle(textDirection = TextDirection.Ltr)
                    )
                }

                Spacer(Modifier.height(28.dp))

                // ── Receipt card ─────────────────────────────────────────
                ReceiptCard(
                    shiftName = shiftName, locationAddress = locationAddress,
                    clockedInTimeText = clockedInTimeText, clockOutTimeText = clockOutTimeText,
                    snoozeCount = snoozeCount
                )
            }

            Spacer(Modifier.height(16.dp))

            // ── Buttons ─────────────────────────────────────────
            if (isAutoClockedOut) {
                // Once auto-clocked-out, the only button is "Ok". It still calls onClockOut, so in
                // the activity it sends the clock-out action and closes the screen.
                Button(
                    onClick = onClockOut,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .shadow(
                            12.dp,
                            RoundedCornerShape(14.dp),
                            ambientColor = Kn.Teal.copy(alpha = 0.32f),
                            spotColor = Kn.Teal.copy(alpha = 0.32f)
                        ),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Kn.Teal)
                ) { Text("Ok", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.08).sp) }
            } else {
                // Primary CTA — label depends on shift and snooze state
                Button(
                    onClick = onClockOut,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .shadow(
                            12.dp,
                            RoundedCornerShape(14.dp),
                            ambientColor = Kn.Teal.copy(alpha = 0.32f),
                            spotColor = Kn.Teal.copy(alpha = 0.32f)
                        ),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Kn.Teal)
                ) {
                    Icon(
                        Icons.AutoMirrored.Filled.Logout, contentDescription = null,
                        modifier = Modifier.size(18.dp), tint = Color.White
                    )
                    Spacer(Modifier.width(10.dp))
                    // The "on time" label appears only while the shift is still running and
                    // nothing has been snoozed. After the end, or after even one snooze
                    // (snoozeCount 1 with time left, for example), the "now" label is used.
                    val btnLabel =
                        if (!isShiftEnded && snoozeCount <= 0) stringResource(R.string.clock_out_on_time)
                        else stringResource(R.string.clock_out_now)
                    Text(
                        btnLabel,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = (-0.08).sp
                    )
                }

                // Snooze button
                if (!isShiftEnded && diff > 0L) {
                    // The snooze button appears only while the shift is running and at least one
                    // second remains. When the countdown reaches 0 before the shift is marked
                    // ended, the button disappears on that tick.
                    Spacer(Modifier.height(10.dp))
                    OutlinedButton(
                        onClick = onSnooze,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = Kn.N0),
                        border = BorderStroke(1.dp, Kn.N200),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Icon(
                                    Icons.Filled.NotificationsOff,
                                    contentDescription = null,
                                    modifier = Modifier.size(15.dp),
                                    tint = Kn.N700
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "Snooze $snoozeDurationMinutes min", color = Kn.N700,
                                    fontSize = 14.sp, fontWeight = FontWeight.Bold
                                )
                            }
                            Text(
                                "Remind again at $snoozeRemindText", color = Kn.N400,
                                fontSize = 12.sp, fontWeight = FontWeight.Medium,
                                style = TextStyle(textDirection = TextDirection.Ltr)
                            )
                        }
                    }
                }
            }
        }
    }
}

private fun formatTime(millis: Long): String {
    // "hh" gives a zero-padded 12-hour hour and "a" the am/pm marker, using the device's default
    // time zone. The replace calls upper-case only the exact lowercase "am" and "pm" strings, so
    // for example 17:05 gives "05:05 PM" when the locale formats the marker as "pm".
    return DateFormat.format("hh:mm a", Date(millis)).toString()
        .replace("am", "AM").replace("pm", "PM")
}

/**
 * The full-screen shift-end alarm, shown over the lock screen. It rings until the user clocks out
 * or snoozes, unless it was opened from the notification (extra_suppress_sound). Both choices go
 * through ShiftEndNotificationActionReceiver, as the notification's buttons do, and close it.
 */
class ShiftEndAlarmActivity : ComponentActivity() {

    /**
     * These fields are backed by Compose snapshot state. Because the setContent lambda reads them,
     * any assignment in onAlarmIntent or in the auto clock-out callback recomposes the screen.
     */
    private var shiftEndTime by mutableLongStateOf(0L)
    private var snoozeCount by mutableIntStateOf(0)
    private var isExactEndTime by mutableStateOf(false)
    private var isAutoClockedOut by mutableStateOf(false)
    private var shiftName by mutableStateOf("")
    private var locationName by mutableStateOf("")
    private var clockInTime by mutableLongStateOf(0L)
    /**
     * The ringtone is kept in a plain field, not in state, only so that it can be stopped later.
     * Null means nothing is currently playing from this activity.
     */
    private var ringtone: Ringtone? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lock-screen and screen-on flags are applied before anything is shown, so the first
        // frame can already appear over the keyguard.
        showOverLockScreen()
        // The intent is handled before setContent, so the first composition already has the shift
        // data and ringing may already have started.
        onAlarmIntent(intent)
        // The snooze duration is read once, here. An intent that arrives later through onNewIntent
        // does not refresh it.
        val snoozeDurationMs = ShiftEndAlarmScheduler.getPersistedSnoozeDurationMs(this)

        setContent {
            ShiftEndAlarmScreen(
                clockOutMillis = shiftEndTime,
                isShiftEnded = isExactEndTime,
                isAutoClockedOut = isAutoClockedOut,
                snoozeCount = snoozeCount,
                shiftName = shiftName,
                locationAddress = locationName,
                clockedInMillis = clockInTime,
                snoozeDurationMs = snoozeDurationMs,
                onClockOut = { sendAction(ShiftEndConstants.ACTION_NOTIFICATION_CLOCK_OUT) },
                onSnooze = { sendAction(ShiftEndConstants.ACTION_NOTIFICATION_SNOOZE) },
                onAutoClockOutDetected = {
                    isAutoClockedOut = true
                    stopRinging()
                },
                checkAutoClockOut = { ShiftEndAlarmScheduler.isAlreadyClockedOut(this) }
            )
        }
    }

    // A repeat alarm reaches the showing screen here (SINGLE_TOP) and replaces its shift data.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent means sendAction later forwards this intent's extras rather than
        // those from the first launch.
        setIntent(intent)
        onAlarmIntent(intent)
    }

    override fun onDestroy() {
        // The ringtone is stopped before the activity goes away, so the sound does not keep
        // playing after the screen is gone.
        stopRinging()
        super.onDestroy()
    }

    private fun onAlarmIntent(intent: Intent?) {
        // Any missing extra falls back to 0, false or an empty string. The screen then hides the
        // matching receipt rows, except the clock-out time, which is always formatted.
        shiftEndTime = intent?.getLongExtra(ShiftEndConstants.EXTRA_SHIFT_END_TIME, 0L) ?: 0L
        snoozeCount = intent?.getIntExtra(ShiftEndConstants.EXTRA_SNOOZE_COUNT, 0) ?: 0
        isExactEndTime = intent?.getBooleanExtra(ShiftEndConstants.EXTRA_IS_EXACT_END_TIME, false) ?: false
        shiftName = intent?.getStringExtra(ShiftEndConstants.EXTRA_SHIFT_NAME) ?: ""
        locationName = intent?.getStringExtra(ShiftEndConstants.EXTRA_LOCATION_NAME) ?: ""
        clockInTime = intent?.getLongExtra(ShiftEndConstants.EXTRA_CLOCK_IN_TIME, 0L) ?: 0L
        // The auto-clocked-out state comes from the scheduler's check, not from the intent. When
        // that check returns true, the screen opens in its auto view and does not ring.
        isAutoClockedOut = ShiftEndAlarmScheduler.isAlreadyClockedOut(this)

        // The screen now shows the alarm, so it is no longer pending and the notification goes.
        ShiftEndAlarmScheduler.clearAlarmPending(this)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .cancel(ShiftEndConstants.NOTIFICATION_ID_SHIFT_END)

        // When the intent carries the suppress-sound flag, the screen is shown silently, and a
        // missing flag counts as false. startRinging returns early when a ringtone is already
        // playing, so a repeat intent does not stack a second sound.
        val suppressSound = intent?.getBooleanExtra(ShiftEndConstants.EXTRA_SUPPRESS_SOUND, false) ?: false
        if (!suppressSound && !isAutoClockedOut) startRinging()
    }

    /**
     * Silences the alarm, sends the given action to ShiftEndNotificationActionReceiver as an
     * explicit broadcast and then finishes. The stopRinging call in onDestroy after finish finds
     * the ringtone already null and does nothing.
     */
    private fun sendAction(action: String) {
        stopRinging()
        val actionIntent = Intent(this, ShiftEndNotificationActionReceiver::class.java).setAction(action)
        // All extras of the current intent are copied onto the broadcast, so the receiver gets the
        // same shift data that this screen showed.
        intent?.extras?.let { actionIntent.putExtras(it) }
        sendBroadcast(actionIntent)
        finish()
    }

    private fun showOverLockScreen() {
        // From API 27 the activity's own setShowWhenLocked and setTurnScreenOn methods are used.
        // Older versions fall back to the deprecated window flags that do the same thing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        // The keep-screen-on flag is added on every version, so the display stays lit for as long
        // as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun startRinging() {
        if (ringtone?.isPlaying == true) return
        // When no default alarm sound is set, the default notification sound is used instead.
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // If getRingtone returns null, the field stays null and nothing plays.
        ringtone = RingtoneManager.getRingtone(this, uri)?.apply {
            audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            // Looping is set only on API 28 and above, where Ringtone supports it. On older
            // versions the tone plays once and then stops.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) isLooping = true
            play()
        }
    }

    private fun stopRinging() {
        // The reference is cleared after stopping, so the next startRinging creates and plays a
        // fresh ringtone instead of returning early.
        ringtone?.stop()
        ringtone = null
    }
}
