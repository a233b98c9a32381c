/*
 * Draws a full-screen Compose liveness-check screen over a CameraX PreviewView, choosing every
 * overlay, label, color and button from the LivenessState, challenge action, step index, capture
 * progress and countdown that the caller passes in. showLivenessScreen only forwards to
 * livenessScreen, which stacks the layers in a Box: camera preview, state overlays (sweep line,
 * check mark, action icon), the oval mask with its progress ring, the controls column (step rail,
 * title, action ribbon, coaching pill), and last the full-screen failure overlay. The only state
 * held here is the remembered preview view and the sweep animation, so the caller recomposes with
 * new values. User taps are returned through the callback lambdas.
 */
package liveness.ui

import androidx.camera.view.PreviewView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.OpenWith
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.renrirel.knownuggetssdk.liveness.LivenessDetectionViewModel.LivenessState
import face.detection.LivenessAction

// ─── Entry Point ───────────────────────────────────────────────────────────

@Composable
fun showLivenessScreen(
    previewView   : PreviewView,
    state         : LivenessState,
    action        : LivenessAction,
    actionStep    : Int,
    captureProgress: Float,
    secondsLeft   : Int,
    showSkipToPhoto: Boolean,
    onBack        : () -> Unit,
    onRetry       : () -> Unit,
    onClose       : () -> Unit,
    onDismiss     : () -> Unit,
    onSkipToPhoto : () -> Unit
) = livenessScreen(
    previewView      = previewView,
    state            = state,
    action           = action,
    actionStep       = actionStep,
    captureProgress  = captureProgress,
    secondsLeft      = secondsLeft,
    showSkipToPhoto  = showSkipToPhoto,
    onBack           = onBack,
    onRetry          = onRetry,
    onClose          = onClose,
    onDismiss        = onDismiss,
    onSkipToPhoto    = onSkipToPhoto
)

// ─── Internal root draw ──────────────────────────────────────────────────────

@Composable
private fun livenessScreen(
    previewView      : PreviewView,
    state            : LivenessState,
    action           : LivenessAction,
    actionStep       : Int,
    captureProgress  : Float,
    secondsLeft      : Int,
    showSkipToPhoto  : Boolean,
    onBack           : () -> Unit,
    onRetry          : () -> Unit,
    onClose          : () -> Unit,
    onDismiss        : () -> Unit,
    onSkipToPhoto    : () -> Unit
) {
    // These three states share the challenge layout. The action ribbon below is shown only while
    // this is true.
    val challengeStates = state == LivenessState.CHALLENGE_READY ||
            state == LivenessState.CHALLENGE_IN_PROGRESS ||
            state == LivenessState.CHALLENGE_PASSED

    // Any of these states brings up the failure overlay and hides the coaching pill, so both of
    // those places branch on this one flag.
    val failedStates = state == LivenessState.FAILED_TIMEOUT ||
            state == LivenessState.FAILED_SPOOF ||
            state == LivenessState.FAILED_FACE_MISMATCH

    // Box children are drawn in the order they are declared, so that order sets the z-order.
    // Moving a block up or down changes what covers what; for example, the oval mask must come
    // after the tint and sweep layers so that it hides them outside the oval.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.White),
        contentAlignment = Alignment.TopStart
    ) {
        // The preview view from the first composition is kept for the AndroidView factory
        val preview = remember { previewView }

        // The factory returns the same remembered view instance. Later changes to the previewView
        // argument therefore do not swap the camera surface on screen.
        AndroidView(
            factory = { preview },
            modifier = Modifier.fillMaxSize()
        )

        // ─── Z 1 — Face status overlay (above camera, below controls) ────────

        // Scan sweep line — only while actively capturing
        if (state == LivenessState.S1_CAPTURING) {
            // Drawn before the oval mask, so the mask's white fill hides the band everywhere
            // outside the oval. It can only be seen through the cleared oval window.
            scanSweepLine()
        }

        // Success / captured checkmark — also shown after a challenge passes
        val isDone = state == LivenessState.S1_CAPTURED || state == LivenessState.CHALLENGE_PASSED
        // CHALLENGE_PASSED is included, so the same check mark confirms both the first capture and
        // each passed challenge.
        if (isDone) {
            // This tint covers the whole screen, but the later opaque mask repaints everything
            // outside the oval. The tint therefore only colors the face window.
            Box(modifier = Modifier.fillMaxSize().background(Color(0x2E00C070)))

            // Centred on the Box centre, which lies inside the oval (the oval is 330 by 420 dp and
            // sits 40 dp below centre), so the 60 dp badge stays visible through the window.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Box(
                    modifier = Modifier.size(60.dp).background(Palette.successAccent, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The content description is null, so accessibility services treat the icon as
                    // decorative.
                    Icon(Icons.Filled.Check, null, Modifier.size(32.dp), Color.White)
                }
            }
        }

        // Action overlay — only while challenge is actively in progress
        if (state == LivenessState.CHALLENGE_IN_PROGRESS) {
            // Large action icon centred in the screen.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Uses the same icon mapping as the coaching pill and ribbon, so all three show
                // the same symbol for the current action.
                Box(
                    modifier = Modifier.size(80.dp).background(Color(0x3A7B61FF), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(tipIcon(action), null, Modifier.size(40.dp), Color.White)
                }
            }
        }

        // Oval border / progress ring
        ovalOverlay(state, captureProgress)

        // ─── Z 2 — Controls column ───

        Column(
            modifier = Modifier.fillMaxSize().padding(top = 40.dp),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Column children stack top to bottom: header rail, title, optional ribbon, then a
            // weighted spacer that pushes the pill to the bottom edge.
            stepRailHeader(state, actionStep, secondsLeft, onBack)
            titleSection(state)

            // Action ribbon — animated in/out when challenges begin and end
            AnimatedVisibility(visible = challengeStates) {
                // No enter or exit specs are passed, so AnimatedVisibility plays its default
                // transitions when challengeStates flips.
                actionRibbon(action, state)
            }

            // Pushes coaching pill to the bottom
            Spacer(Modifier.weight(1f))

            // In failed states the full-screen overlay would cover the pill anyway, so the pill is
            // not composed at all.
            if (!failedStates) {
                coachingPill(state, action)
            }
        }

        // ─── Z 3 — Failed overlay (above controls, covers full screen) ───────

        AnimatedVisibility(
            visible = failedStates,
            enter   = fadeIn(tween(280)) +
                    slideInVertically(tween(280)) { it / 4 }
        ) {
            // Declared last so it sits above the camera, mask and controls. It enters with a 280
            // ms fade and slides up from a quarter of its own height below its final position; no
            // exit spec is given, so the default exit is used.
            finalOverlay(state, action, showSkipToPhoto, onRetry, onClose, onDismiss, onSkipToPhoto)
        }
    }
}


/**
 * A fixed card with no parameters. Its width is capped at 280 dp so it stays narrow on wide
 * screens while still filling smaller ones.
 */
@Composable
private fun tipsCard() {
    Column(
        modifier = Modifier
            .widthIn(max = 280.dp)
            .fillMaxWidth()
            .background(Palette.cardBackground, RoundedCornerShape(14.dp))
            .border(1.dp, Palette.subtleBorder, RoundedCornerShape(14.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment   = Alignment.Start
    ) {
        Text("Tips for next try", color = Palette.labelText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        tipRow(Icons.Filled.WbSunny,    "Find brighter, even light")
        tipRow(Icons.Filled.Visibility, "Look directly at the camera")
        tipRow(Icons.Filled.CameraAlt,  "Remove face coverings if any")
    }
}

// ─── Step-Rail Header ───────────────────────────────────────────────────────

@Composable
private fun stepRailHeader(state: LivenessState, actionStep: Int, secondsLeft: Int, onBack: () -> Unit) {
    // The rail has three dots: capture, first challenge, second challenge. The flags below are
    // worked out from the state plus actionStep. For example, CHALLENGE_IN_PROGRESS with step 0
    // gives dot 1 done and dot 2 active; CHALLENGE_PASSED with step 1 gives dots 2 and 3 done;
    // ALL_PASSED marks all three done.
    val isChallengeState = state == LivenessState.CHALLENGE_READY ||
            state == LivenessState.CHALLENGE_IN_PROGRESS ||
            state == LivenessState.CHALLENGE_PASSED

    val face1Active = state == LivenessState.S1_WAITING || state == LivenessState.S1_CAPTURING
    // Every state other than the two S1 states counts as done, including S1_CAPTURED and all
    // failure states. A failure during capture still ticks dot 1.
    val face1Done   = !face1Active
    // Dot 2 is active only for the first challenge (step 0) and stops being active once that
    // challenge passes.
    val face2Active = isChallengeState && actionStep == 0 && state != LivenessState.CHALLENGE_PASSED
    // Dot 2 is done once the first challenge passes, once any later step is reached, after
    // ALL_PASSED, or on a failure at step 1 or later. For example, FAILED_SPOOF at step 0 leaves
    // dot 2 idle, while the same failure at step 1 keeps it ticked.
    val face2Done   = (isChallengeState && actionStep == 0 && state == LivenessState.CHALLENGE_PASSED) ||
            (isChallengeState && actionStep > 0) || state == LivenessState.ALL_PASSED ||
            (state == LivenessState.FAILED_TIMEOUT  && actionStep > 0) ||
            (state == LivenessState.FAILED_SPOOF    && actionStep > 0) ||
            (state == LivenessState.FAILED_FACE_MISMATCH && actionStep > 0)
    // Same rule as dot 2 but for step 1. Failure states never mark dot 3 done.
    val face3Active = isChallengeState && actionStep == 1 && state != LivenessState.CHALLENGE_PASSED
    val face3Done   = (isChallengeState && actionStep == 1 && state == LivenessState.CHALLENGE_PASSED) ||
            state == LivenessState.ALL_PASSED

    // The countdown is shown only during CHALLENGE_IN_PROGRESS, not during the ready or passed
    // phases.
    val inProgress = state == LivenessState.CHALLENGE_IN_PROGRESS

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment         = Alignment.CenterVertically
    ) {
        // Clipped before the background and clickable, so both the fill and the ripple follow the
        // rounded 40 dp square.
        Box(
            modifier = Modifier.size(40.dp).clip(RoundedCornerShape(10.dp))
                .background(Palette.subtleBorder).clickable(onClick = onBack),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.size(20.dp), Palette.primaryText)
        }
        // weight(1f) takes all the width left between the back button and the timer slot, and the
        // dots are centred inside that space.
        Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Each connector takes the done flag of the dot to its left. It fills in as soon as
            // that step is complete, even before the next step becomes active.
            stepDot(1, face1Active, face1Done); stepLine(face1Done)
            stepDot(2, face2Active, face2Done); stepLine(face2Done)
            stepDot(3, face3Active, face3Done)
        }
        // The fixed 48 dp slot is kept even when empty. The dot row therefore does not shift
        // sideways when the timer appears or disappears.
        Box(modifier = Modifier.width(48.dp), contentAlignment = Alignment.TopStart) {
            if (inProgress) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                    // The icon and the text share the same threshold: 4 seconds draws in
                    // timerText, while 3, 2, 1 and 0 draw in errorAccent.
                    Icon(Icons.Filled.Schedule, null, Modifier.size(12.dp), if (secondsLeft <= 3) Palette.errorAccent else Palette.timerText)
                    Spacer(Modifier.width(4.dp))
                    Text("${secondsLeft}s", color = if (secondsLeft <= 3) Palette.errorAccent else Palette.timerText, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * done wins over active. A dot with both flags shows the check on the success color, and only a
 * dot with neither flag gets the idle outline and a muted number.
 */
@Composable
private fun stepDot(num: Int, active: Boolean, done: Boolean) {
    Box(
        modifier = Modifier.size(22.dp)
            .then(if (!done && !active) Modifier.border(2.dp, Palette.idleBorder, CircleShape) else Modifier)
            .background(when { done -> Palette.successAccent; active -> Palette.primary; else -> Color.White }, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        if (done) Icon(Icons.Filled.Check, null, Modifier.size(12.dp), Color.White)
        else Text("$num", color = if (active) Color.White else Palette.mutedText, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * A 32 by 3 dp connector, colored primary when the step before it is done and idle otherwise.
 */
@Composable
private fun stepLine(done: Boolean) {
    Box(modifier = Modifier.width(32.dp).height(3.dp).background(if (done) Palette.primary else Palette.idleBorder, RoundedCornerShape(2.dp)))
}

// ─── Title Section ──────────────────────────────────────────────────────────

@Composable
private fun titleSection(state: LivenessState) {
    // Uses the same three-state test as the root and the header, so the title switches together
    // with the ribbon and the rail.
    val challengeState = state == LivenessState.CHALLENGE_READY ||
            state == LivenessState.CHALLENGE_IN_PROGRESS ||
            state == LivenessState.CHALLENGE_PASSED

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The negative letter spacing is in em, so it scales with the 22 sp font size.
        Text(
            if (challengeState) "Quick liveness check" else "Position your face in the oval",
            color = Palette.primaryText, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
            letterSpacing = (-0.02).em, textAlign = TextAlign.Center, lineHeight = 26.sp
        )
        Spacer(Modifier.height(4.dp))

        // Subtitle
        Text(
            if (challengeState) "Follow the highlighted action"
            else                 "Hold steady \u2014 we\u2019ll capture automatically",
            color = Palette.secondaryText, fontSize = 12.sp, textAlign = TextAlign.Center
        )
    }
}

// ─── Oval Overlay (Fill-Border + Progress Ring) ─────────────────────────────

@Composable
private fun ovalOverlay(state: LivenessState, captureProgress: Float) {
    // Drives the arc sweep. During capture the caller's fraction is used directly, so 0.5 draws
    // half the ring. Every state after capture up to ALL_PASSED shows a full ring. Waiting and
    // failure states fall to 0, which skips the arc entirely.
    val progress = when (state) {
        LivenessState.S1_CAPTURING                                          -> captureProgress
        LivenessState.S1_CAPTURED,
        LivenessState.CHALLENGE_READY,
        LivenessState.CHALLENGE_IN_PROGRESS,
        LivenessState.CHALLENGE_PASSED, LivenessState.ALL_PASSED            -> 1f
        else                                                                -> 0f
    }
    // Arc color: success once a challenge or all checks pass, error for the three failure states,
    // primary otherwise (including S1_CAPTURED).
    val arcColor = when (state) {
        LivenessState.CHALLENGE_PASSED, LivenessState.ALL_PASSED            -> Palette.successAccent
        LivenessState.FAILED_TIMEOUT, LivenessState.FAILED_SPOOF, LivenessState.FAILED_FACE_MISMATCH -> Palette.errorAccent
        else                                                                -> Palette.primary
    }
    // Unlike the arc, the thin border already turns to success at S1_CAPTURED.
    val ovalBorderColor = when (state) {
        LivenessState.S1_CAPTURED, LivenessState.CHALLENGE_PASSED, LivenessState.ALL_PASSED -> Palette.successAccent
        LivenessState.FAILED_TIMEOUT, LivenessState.FAILED_SPOOF, LivenessState.FAILED_FACE_MISMATCH -> Palette.errorAccent
        else                                                                -> Palette.idleBorder
    }

    // Offscreen compositing makes the Clear blend act on this layer's own buffer. The cleared oval
    // becomes transparent when the layer is composited, so the camera preview below shows through.
    Canvas(
        modifier = Modifier.fillMaxSize()
            .graphicsLayer(
                compositingStrategy = CompositingStrategy.Offscreen
            )
    ) {
        // The oval and ring sizes are fixed in dp and do not depend on the canvas size.
        val ringW  = 330.dp.toPx()
        val ringH  = 420.dp.toPx()
        val centX  = size.width / 2
        // The oval centre sits 40 dp below the canvas midpoint, moving the face window down away
        // from the header rows.
        val centY  = size.height / 2 + 40.dp.toPx()
        // Space between the oval edge and the outer tracking ring, added on every side.
        val gap    = 10.dp.toPx()

        // The top-left corner comes from the centre minus half the size. For example, a 1080 px
        // wide canvas with ringW of 990 px gives rectL of 540 - 495 = 45 px.
        val rectL  = centX - ringW / 2
        val rectT  = centY - ringH / 2

        // Opaque white fill covers the preview outside the oval; BlendMode.Clear
        // cuts a transparent window inside the oval.
        drawRect(Color.White)
        // Has to come after the white drawRect. BlendMode.Clear removes the white pixels inside
        // the oval rather than painting on top of them.
        drawOval(
            color     = Color.Transparent,
            topLeft   = Offset(rectL, rectT),
            size      = Size(ringW, ringH),
            blendMode = BlendMode.Clear
        )

        // Oval border stroke
        drawOval(
            color   = ovalBorderColor,
            topLeft = Offset(rectL, rectT),
            size    = Size(ringW, ringH),
            style   = Stroke(width = 2.dp.toPx())
        )

        // Outer tracking ring
        val outerL  = centX - (ringW + gap * 2) / 2
        // The outer ring's box is the oval grown by gap on each side: 330 dp plus 2 × 10 dp gives
        // a 350 dp wide and 440 dp tall ring.
        val outerT  = centY - (ringH + gap * 2) / 2
        // A full grey track is always drawn, so the progress arc below appears to fill it in.
        drawOval(
            color   = Palette.subtleBorder,
            topLeft = Offset(outerL, outerT),
            size    = Size(ringW + gap * 2, ringH + gap * 2),
            style   = Stroke(width = 4.dp.toPx())
        )

        // Progress / completion arc
        if (progress > 0f) {
            // A start angle of -90° puts the start at 12 o'clock and the sweep runs clockwise. For
            // example, progress 0.25 gives 90° and ends at 3 o'clock. The round cap and the 4 dp
            // width match the track, so the arc covers it exactly.
            drawArc(
                color      = arcColor,
                startAngle = -90f,
                sweepAngle = progress * 360f,
                useCenter  = false,
                topLeft    = Offset(outerL, outerT),
                size       = Size(ringW + gap * 2, ringH + gap * 2),
                style      = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
            )
        }
    }
}

// ─── Coaching Pill ──────────────────────────────────────────────────────────

@Composable
private fun coachingPill(state: LivenessState, action: LivenessAction) {
    // A local class that only bundles text, colors and icon so that each state can be picked in
    // one when branch.
    data class PillStyle(val text: String, val bg: Color, val fg: Color, val icon: ImageVector)

    // CHALLENGE_IN_PROGRESS takes its text and icon from the current action. Every other branch
    // uses fixed strings.
    val style = when (state) {
        LivenessState.S1_CAPTURING          -> PillStyle("Hold still…",           Palette.captureSurface,    Palette.captureForeground, Icons.Filled.CenterFocusStrong)
        LivenessState.S1_CAPTURED           -> PillStyle("Face captured",         Palette.successSurface,    Palette.successForeground, Icons.Filled.CheckCircle)
        LivenessState.CHALLENGE_READY       -> PillStyle("Get ready",             Palette.actionSurface,    Palette.actionForeground, Icons.Filled.AutoAwesome)
        LivenessState.CHALLENGE_IN_PROGRESS -> PillStyle(action.description,      Palette.actionSurface,    Palette.actionForeground, tipIcon(action))
        LivenessState.CHALLENGE_PASSED      -> PillStyle("Verified",              Palette.successSurface,    Palette.successForeground, Icons.Filled.CheckCircle)
        LivenessState.FAILED_TIMEOUT        -> PillStyle("Time ran out",          Palette.errorSurface, Palette.errorForeground, Icons.Filled.Schedule)
        LivenessState.FAILED_SPOOF          -> PillStyle("Verification failed",   Palette.errorSurface, Palette.errorForeground, Icons.Filled.ErrorOutline)
        LivenessState.FAILED_FACE_MISMATCH  -> PillStyle("Different face detected", Palette.errorSurface, Palette.errorForeground, Icons.Filled.ErrorOutline)
        LivenessState.S1_WAITING            -> PillStyle("Fit your face within the circle", Palette.warningSurface, Palette.warningForeground, Icons.Filled.OpenWith)
        else                                -> PillStyle("",                      Palette.captureSurface,    Palette.captureForeground, Icons.Filled.CenterFocusStrong)
    }

    // The outer full-width row only centres the pill; the inner row is sized to its content and
    // gets the rounded background.
    Row(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        Row(
            modifier = Modifier.background(style.bg, RoundedCornerShape(100.dp)).padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(style.icon, null, Modifier.size(14.dp), style.fg)
            Text(style.text, color = style.fg, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// ─── Challenge Action Ribbon ─────────────────────────────────────────────────

@Composable
private fun actionRibbon(action: LivenessAction, state: LivenessState) {
    // One flag decides background, accent, icon and both text lines, so the ribbon turns into a
    // success banner on CHALLENGE_PASSED without any layout change.
    val isPassed = state == LivenessState.CHALLENGE_PASSED
    val bgColor  = if (isPassed) Palette.successSurface else Palette.actionSurface
    val fgColor  = if (isPassed) Palette.successAccent else Palette.actionAccent

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            .background(bgColor, RoundedCornerShape(14.dp)).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(36.dp).background(fgColor, RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center
        ) {
            Icon(if (isPassed) Icons.Filled.Check else tipIcon(action), null, Modifier.size(20.dp), Color.White)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The label drops its trailing part once the challenge has passed.
            Text(if (isPassed) "LIVENESS CHECK" else "LIVENESS CHECK · RANDOM", color = fgColor, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.08.em)
            // While a challenge is not yet passed, this shows the same description as the coaching
            // pill.
            Text(if (isPassed) "Verified" else action.description, color = Palette.primaryText, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
    }
}

// ─── Failed / Timeout Overlay ────────────────────────────────────────────────

@Composable
private fun finalOverlay(
    state          : LivenessState,
    action         : LivenessAction,
    showSkipToPhoto: Boolean,
    onRetry        : () -> Unit,
    onClose        : () -> Unit,
    onDismiss      : () -> Unit,
    onSkipToPhoto  : () -> Unit
) {
    // Timeout and face mismatch each get their own title and body. FAILED_SPOOF, or any other
    // state, falls through to the generic else text. Only a timeout switches the accent to the
    // warning colors.
    val isTimeout   = state == LivenessState.FAILED_TIMEOUT
    val isMismatch  = state == LivenessState.FAILED_FACE_MISMATCH
    val accentColor = if (isTimeout) Palette.warningAccent else Palette.errorAccent
    val ringColor   = if (isTimeout) Palette.warningSurface else Palette.errorSurface
    val title       = when {
        isTimeout  -> "Time’s up"
        isMismatch -> "Different face detected"
        else       -> "Verification failed"
    }
    val body        = when {
        isTimeout  -> "You didn\u2019t complete the check in time.\nNo problem \u2014 try again."
        isMismatch -> "The same person must complete all steps.\nPlease try again with your face only."
        else       -> "We couldn\u2019t verify you.\nTake a moment, then try again."
    }
    // Only a timeout gets the clock icon; mismatch and spoof share the close icon.
    val icon        = if (isTimeout) Icons.Filled.Schedule else Icons.Filled.Close

    // fillMaxSize with an opaque background covers the camera, mask and controls under it, so taps
    // reach only this overlay's buttons.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ── Content area (icon + text + tips) ──────────────────────
        Column(
            modifier             = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 24.dp),
            verticalArrangement  = Arrangement.Center,
            horizontalAlignment  = Alignment.CenterHorizontally
        ) {
            // Three concentric circles (112, 96 and 72 dp) make up the badge: a faint outline
            // ring, a tinted disc, and a solid disc holding the icon.
            Box(contentAlignment = Alignment.Center) {
                // Glow ring
                Box(modifier = Modifier.size(112.dp).border(2.dp, accentColor.copy(alpha = 0.25f), CircleShape))
                // Inner circle
                Box(modifier = Modifier.size(96.dp).background(ringColor, CircleShape), contentAlignment = Alignment.Center) {
                    // Solid icon circle
                    Box(modifier = Modifier.size(72.dp).background(accentColor, CircleShape), contentAlignment = Alignment.Center) {
                        Icon(icon, null, Modifier.size(38.dp), Color.White)
                    }
                }
            }
            Spacer(Modifier.height(18.dp))
            Text(
                title, color = Palette.primaryText, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold,
                letterSpacing = (-0.02).em, textAlign = TextAlign.Center, lineHeight = 30.sp
            )
            Spacer(Modifier.height(8.dp))
            Text(
                body, modifier = Modifier.widthIn(max = 280.dp),
                color = Palette.secondaryText, fontSize = 14.sp, textAlign = TextAlign.Center, lineHeight = 21.sp
            )
            Spacer(Modifier.height(18.dp))

            // The same tips are shown for every failure type.
            tipsCard()
        }

        // ── Buttons — pinned to the bottom ─────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp),
            verticalArrangement  = Arrangement.spacedBy(10.dp),
            horizontalAlignment  = Alignment.Start
        ) {
            // Close + Retry / Skip — equal width row
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Close — outlined
                Box(
                    modifier = Modifier.weight(1f).height(48.dp)
                        .border(2.dp, Palette.idleBorder, RoundedCornerShape(10.dp))
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center
                ) {
                    Text("Close", color = Palette.labelText, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                // When the flag is set, the skip button takes the retry button's place, so the
                // user sees at most one of them, each sharing the row equally with Close.
                if (showSkipToPhoto) {
                    // Skip to photo replaces Retry
                    Box(
                        modifier = Modifier.weight(1f).height(48.dp)
                            .background(Palette.warningAccent, RoundedCornerShape(10.dp))
                            .clickable(onClick = onSkipToPhoto),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Icon(Icons.Filled.CameraAlt, null, Modifier.size(16.dp), Color.White)
                            Text("Skip to photo", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                } else {
                    // Retry
                    Box(
                        modifier = Modifier.weight(1f).height(48.dp)
                            .background(Palette.primary, RoundedCornerShape(10.dp))
                            .clickable(onClick = onRetry),
                        contentAlignment = Alignment.Center
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Icon(Icons.Filled.Refresh, null, Modifier.size(16.dp), Color.White)
                            Text("Try again", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}



/**
 * The animation runs only while this composable is in the composition; the root composes it only
 * in S1_CAPTURING, so it stops when capture ends.
 */
@Composable
private fun scanSweepLine() {
    val infiniteTransition = rememberInfiniteTransition(label = "sweep")
    // The value runs from -0.2 to 1.2 of the canvas height, then restarts, so the band starts and
    // ends partly off-screen. On a 2000 px tall canvas its centre moves from -400 px to 2400 px
    // every 1800 ms.
    val sweepY by infiniteTransition.animateFloat(
        initialValue  = -0.2f,
        targetValue   = 1.2f,
        animationSpec = infiniteRepeatable(
            animation  = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sweepY"
    )
    Canvas(modifier = Modifier.fillMaxSize()) {
        val lineHeight = 60.dp.toPx()
        // Subtracting half the band height centres the 60 dp band on the animated position.
        val topY = size.height * sweepY - lineHeight / 2
        // The gradient's start and end are tied to the band's current top and bottom. Its three
        // color stops therefore move with the band instead of staying fixed on the screen.
        val sweepColor = Brush.verticalGradient(
            colors = listOf(Color(0x0000C4B0), Color(0x8C00C4B0), Color(0x0000C4B0)),
            startY = topY, endY = topY + lineHeight
        )
        drawRect(brush = sweepColor, topLeft = Offset(0f, topY), size = Size(size.width, lineHeight))
    }
}

/**
 * A small icon-and-label row used by the tips card, with both in secondaryText.
 */
@Composable
private fun tipRow(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(icon, null, Modifier.size(12.dp), Palette.secondaryText)
        Text(text, color = Palette.secondaryText, fontSize = 12.sp)
    }
}

/**
 * The when has no else branch, so it must list every LivenessAction constant; adding a new action
 * means adding a branch here. The result feeds the centre badge, the coaching pill and the ribbon.
 */
private fun tipIcon(action: LivenessAction) = when (action) {
    LivenessAction.SMILE      -> Icons.Filled.Face
    LivenessAction.BLINK      -> Icons.Filled.Visibility
    LivenessAction.TURN_LEFT  -> Icons.AutoMirrored.Filled.ArrowBack
    LivenessAction.TURN_RIGHT -> Icons.AutoMirrored.Filled.ArrowForward
}
