/*
 * Runs a face liveness check as a state machine fed one ML Kit face detection and frame at a time
 * through analyzeFrame. A centered face held for three seconds is captured as a bitmap plus a
 * FaceSignature, and two challenges then run in turn, each with its own countdown timer. From
 * capture on, every frame is compared with the stored signature, and the session fails on three
 * mismatches in a row, on a timeout or on a spoof report. All of these failures increment
 * failureCount. The stopped flag is shared by frame analysis, the delayed coroutines and the
 * timer, and it freezes every transition until reset. Only reset picks the challenge list, which
 * is empty before it runs.
 */
package com.renrirel.knownuggetssdk.liveness

import android.graphics.Bitmap
import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.mlkit.vision.face.Face
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LivenessDetectionViewModel : ViewModel() {

    /**
     * Phases in order of use: the S1 states cover the initial capture, the CHALLENGE states repeat
     * once per challenge, and ALL_PASSED and the three FAILED states are terminal, where
     * analyzeFrame does nothing.
     */
    enum class LivenessState {
        S1_WAITING,
        S1_CAPTURING,
        S1_CAPTURED,
        CHALLENGE_READY,
        CHALLENGE_IN_PROGRESS,
        CHALLENGE_PASSED,
        ALL_PASSED,
        FAILED_TIMEOUT,
        FAILED_SPOOF,
        FAILED_FACE_MISMATCH
    }

    companion object

    /**
     * Set by every terminal outcome and cleared only by reset; Volatile so a write made on one
     * thread is seen by frame analysis, the coroutines and the timer callbacks.
     */
    @Volatile private var stopped = false
    /**
     * Time the centered face was first seen in S1_CAPTURING, or 0 when no capture is under way.
     */
    @Volatile private var captureStartTime = 0L

    /** Returns from capturing to waiting. Does NOT increment failure count. */
    fun resetCapture() {
        if (stopped) return
        // compareAndSet rewinds only while capturing, so a call that arrives after capture
        // completed leaves the capture and the challenges alone.
        if (_phase.compareAndSet(LivenessState.S1_CAPTURING, LivenessState.S1_WAITING)) {
            captureStartTime = 0L
            _progress.value = 0f
        }
    }

    /** Terminal spoof rejection — increments failure count and stops all analysis. */
    fun onSpoofDetected() {
        if (stopped) return
        // Set before FAILED_SPOOF is published so later frames and any pending challenge coroutine
        // stop at their stopped checks.
        stopped = true
        cancelCountdown()
        _failureCount.value = _failureCount.value + 1
        _phase.value = LivenessState.FAILED_SPOOF
    }
    private var countdownTimer: CountDownTimer? = null
    private var capturedSignature: FaceSignature? = null
    /**
     * Counts frames in a row whose signature fails isMatch; a matching frame sets it back to 0.
     */
    private var consecutiveMismatches = 0
    private val mismatchThreshold = 3
    private var challengeJob: Job? = null

    private val _phase = MutableStateFlow(LivenessState.S1_WAITING)
    val phase: StateFlow<LivenessState> = _phase.asStateFlow()

    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()

    private val _challenges = MutableStateFlow<List<LivenessChallenges.ChallengeType>>(emptyList())
    private val _challengeIndex = MutableStateFlow(0)
    val challengeIndex: StateFlow<Int> = _challengeIndex.asStateFlow()

    private val _currentChallenge = MutableStateFlow(LivenessChallenges.ChallengeType.SMILE)
    val currentChallenge: StateFlow<LivenessChallenges.ChallengeType> = _currentChallenge.asStateFlow()

    private val _countdown = MutableStateFlow(10)
    val countdown: StateFlow<Int> = _countdown.asStateFlow()

    private val _capturedBitmap = MutableStateFlow<Bitmap?>(null)
    val capturedBitmap: StateFlow<Bitmap?> = _capturedBitmap.asStateFlow()

    /** Total number of failures in this session. */
    private val _failureCount = MutableStateFlow(0)
    val failureCount: StateFlow<Int> = _failureCount.asStateFlow()

    /**
     * Sets both the countdown length and the first countdown value shown.
     */
    private var timeoutSeconds = 10

    fun setTimeoutSeconds(seconds: Int) {
        // For example, 3 becomes 5 and 90 becomes 60; the new value applies from the next reset or
        // countdown start.
        timeoutSeconds = seconds.coerceIn(5, 60)
    }

    fun onStart() {}

    fun retry() {
        reset()
    }

    /**
     * Cancels the timer and the pending challenge coroutine before rewinding the phase, so nothing
     * from the previous attempt can move the new one.
     */
    fun reset() {
        stopped = false
        captureStartTime = 0L
        cancelCountdown()
        challengeJob?.cancel()
        _phase.value = LivenessState.S1_WAITING
        _progress.value = 0f
        _countdown.value = timeoutSeconds
        _capturedBitmap.value = null
        _challengeIndex.value = 0
        // failureCount is NOT reset — it accumulates across the whole session
        capturedSignature = null
        consecutiveMismatches = 0

        // Shuffling all ChallengeType entries and taking two gives two distinct challenges in
        // random order.
        val allChallenges = LivenessChallenges.ChallengeType.entries.toMutableList()
        allChallenges.shuffle()
        val selected = allChallenges.take(2)
        _challenges.value = selected
        _currentChallenge.value = selected[0]
    }

    override fun onCleared() {
        super.onCleared()
        cancelCountdown()
        challengeJob?.cancel()
    }

    /**
     * Dispatches on the current phase, so each frame performs at most one step; frames arriving
     * after stopped is set are ignored.
     */
    fun analyzeFrame(face: Face, frameBitmap: Bitmap) {
        if (stopped) return

        when (_phase.value) {

            // ── Phase S1: get a stable, centered face ─────────────────────────
            LivenessState.S1_WAITING -> {
                if (isFaceCentered(face, frameBitmap.width, frameBitmap.height)) {
                    captureStartTime = System.currentTimeMillis()
                    _phase.value = LivenessState.S1_CAPTURING
                }
            }

            LivenessState.S1_CAPTURING -> {
                if (!isFaceCentered(face, frameBitmap.width, frameBitmap.height)) {
                    // Face lost during capture — restart waiting
                    captureStartTime = 0L
                    _progress.value = 0f
                    _phase.value = LivenessState.S1_WAITING
                    return
                }
                // Progress is the hold time over 3000 ms; for example, a face held for 1500 ms
                // shows 0.5, and capture happens on the first frame at or past 3000 ms.
                val elapsed = System.currentTimeMillis() - captureStartTime
                val newProgress = (elapsed.toFloat() / 3000L).coerceIn(0f, 1f)
                _progress.value = newProgress

                if (newProgress >= 1f) {
                    // compareAndSet lets only one frame perform the capture and start the
                    // challenge sequence.
                    if (_phase.compareAndSet(LivenessState.S1_CAPTURING, LivenessState.S1_CAPTURED)) {
                        _capturedBitmap.value = frameBitmap
                        // Snapshot the initial facial signature for continuous tracking
                        capturedSignature = FaceSignature.fromFace(face)
                        Log.d(
                            "LivenessSelfie",
                            "S1_CAPTURED — bitmap stored: ${frameBitmap.width}x${frameBitmap.height}, " +
                                    "isRecycled=${frameBitmap.isRecycled}, signature=${capturedSignature != null}"
                        )
                        startChallengeSequence()
                    }
                }
            }

            // ── Challenge detection only ──────────────────────────────────────
            LivenessState.CHALLENGE_READY -> checkFaceMatch(face)

            LivenessState.CHALLENGE_IN_PROGRESS -> {
                // The face check runs before the challenge test, so a third mismatch fails the
                // session even on frames that do not meet the challenge.
                val faceOk = checkFaceMatch(face)
                if (faceOk && isChallengeMet(face, _currentChallenge.value)) {
                    if (_phase.compareAndSet(
                            LivenessState.CHALLENGE_IN_PROGRESS,
                            LivenessState.CHALLENGE_PASSED
                        )
                    ) {
                        cancelCountdown()
                        // With two challenges, passing index 0 gives 1 and schedules the second,
                        // while passing index 1 gives 2, which is not below the list size of 2, so
                        // the session ends in ALL_PASSED.
                        val nextIndex = _challengeIndex.value + 1
                        if (nextIndex >= _challenges.value.size) {
                            stopped = true
                            val bmp = _capturedBitmap.value
                            Log.d(
                                "LivenessSelfie",
                                "ALL_PASSED set — capturedBitmap is ${bmp?.let { "${it.width}x${it.height}, recycled=${it.isRecycled}" } ?: "NULL"}"
                            )
                            _phase.value = LivenessState.ALL_PASSED
                        } else {
                            // Shows CHALLENGE_PASSED for 600 ms and CHALLENGE_READY for 800 ms
                            // before the next countdown; the stopped checks after each delay drop
                            // the step if the session ended meanwhile.
                            challengeJob = viewModelScope.launch {
                                delay(600)
                                if (stopped) return@launch
                                _challengeIndex.value = nextIndex
                                _currentChallenge.value = _challenges.value[nextIndex]
                                _phase.value = LivenessState.CHALLENGE_READY
                                delay(800)
                                if (!stopped && _phase.value == LivenessState.CHALLENGE_READY) {
                                    _countdown.value = timeoutSeconds
                                    _phase.value = LivenessState.CHALLENGE_IN_PROGRESS
                                    startCountdown()
                                }
                            }
                        }
                    }
                }
            }

            // ── No challenge detection during these brief states ──────────────
            LivenessState.CHALLENGE_PASSED,
            LivenessState.S1_CAPTURED -> checkFaceMatch(face)

            // Terminal states take no action until reset.
            LivenessState.ALL_PASSED,
            LivenessState.FAILED_TIMEOUT,
            LivenessState.FAILED_SPOOF,
            LivenessState.FAILED_FACE_MISMATCH -> { /* terminal */ }
        }
    }

    /**
     * Compares the current live frame against the facial signature captured in Phase 1.
     * Returns false and stops analysis if the face mismatches
     * mismatchThreshold consecutive times in a row.
     */
    private fun checkFaceMatch(face: Face): Boolean {
        // With no stored signature, or none for this frame, the frame counts as a match and the
        // mismatch counter is left as it is.
        val captured = capturedSignature ?: return true
        val current = FaceSignature.fromFace(face) ?: return true

        val distance = captured.distanceTo(current)
        if (!captured.isMatch(current)) {
            consecutiveMismatches++
            Log.w("LivenessSelfie", "Face MISMATCH frame #$consecutiveMismatches — distance=$distance (threshold=0.12)")
            // With a threshold of 3, the first two mismatches in a row only log, and the third
            // ends the session.
            if (consecutiveMismatches >= mismatchThreshold) {
                Log.e("LivenessSelfie", "FAILED_FACE_MISMATCH — $consecutiveMismatches consecutive mismatches")
                stopped = true
                cancelCountdown()
                _failureCount.value = _failureCount.value + 1
                _phase.value = LivenessState.FAILED_FACE_MISMATCH
                return false
            }
        } else {
            if (consecutiveMismatches > 0) {
                Log.d("LivenessSelfie", "Face match recovered — distance=$distance, reset mismatch count")
            }
            // A successful match resets the counter
            consecutiveMismatches = 0
        }
        return true
    }

    /**
     * A face counts as centered when its box center lies in the middle half of the frame on both
     * axes and the box spans at least 15% of the frame width. For example, in a 1000 px wide frame
     * a box from 400 to 600 has its center at 0.5 and a width ratio of 0.2, so it passes. The zero
     * check avoids dividing by zero.
     */
    private fun isFaceCentered(face: Face, width: Int, height: Int): Boolean {
        if (width == 0 || height == 0) return false
        val box = face.boundingBox
        val faceCenterX = (box.left + box.right) / 2f
        val faceCenterY = (box.top + box.bottom) / 2f
        val isCenteredX = faceCenterX / width in 0.25f..0.75f
        val isCenteredY = faceCenterY / height in 0.25f..0.75f
        val faceWidthRatio = box.width().toFloat() / width
        return isCenteredX && isCenteredY && faceWidthRatio >= 0.15f
    }

    /**
     * A null probability counts as not met; BLINK needs both eyes below 0.3, SMILE needs above
     * 0.7, and the turns need a Y angle beyond 20 degrees, positive for left and negative for
     * right.
     */
    private fun isChallengeMet(face: Face, challenge: LivenessChallenges.ChallengeType): Boolean {
        return when (challenge) {
            LivenessChallenges.ChallengeType.BLINK -> {
                val leftEyeOpen = face.leftEyeOpenProbability
                val rightEyeOpen = face.rightEyeOpenProbability
                if (leftEyeOpen != null && rightEyeOpen != null) {
                    leftEyeOpen < 0.3f && rightEyeOpen < 0.3f
                } else false
            }
            LivenessChallenges.ChallengeType.TURN_LEFT -> face.headEulerAngleY > 20f
            LivenessChallenges.ChallengeType.TURN_RIGHT -> face.headEulerAngleY < -20f
            LivenessChallenges.ChallengeType.SMILE -> {
                val smiling = face.smilingProbability
                smiling != null && smiling > 0.7f
            }
        }
    }

    /**
     * Uses the same 600 ms then 800 ms handoff as the later challenges, and it also gives up if
     * the phase has left S1_CAPTURED during the first delay.
     */
    private fun startChallengeSequence() {
        challengeJob = viewModelScope.launch {
            delay(600)
            if (stopped || _phase.value != LivenessState.S1_CAPTURED) return@launch
            _phase.value = LivenessState.CHALLENGE_READY
            delay(800)
            if (!stopped && _phase.value == LivenessState.CHALLENGE_READY) {
                _phase.value = LivenessState.CHALLENGE_IN_PROGRESS
                startCountdown()
            }
        }
    }

    private fun startCountdown() {
        cancelCountdown()
        _countdown.value = timeoutSeconds
        // For example, a 10 second timeout gives a 10000 ms timer that ticks every second. A tick
        // with 9999 ms left shows 10, because the +1 rounds up.
        countdownTimer = object : CountDownTimer(timeoutSeconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                _countdown.value = (millisUntilFinished / 1000).toInt() + 1
            }
            override fun onFinish() {
                // The guard keeps a timer that finishes after another terminal outcome from
                // counting a second failure.
                if (!stopped) {
                    stopped = true
                    _failureCount.value = _failureCount.value + 1
                    _phase.value = LivenessState.FAILED_TIMEOUT
                }
            }
        }.start()
    }

    private fun cancelCountdown() {
        countdownTimer?.cancel()
        countdownTimer = null
    }
}
