/*
 * Drives a two-step phone sign-in. A Phone state collects a calling code and number, and a
 * successful send moves to an Otp state. Verifying the code resolves a session and emits
 * NavigateToHome. All screen data lives in one StateFlow holding either Phone or Otp, and each
 * handler casts the current value and returns when the screen does not match. Network calls run in
 * jobs held in fields, so a new request, a lockout or going back can cancel them. Too many
 * resends, wrong codes or server limits rebuild the Phone state with a lockout countdown, and a
 * second timer gates resend and channel switching.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.renrirel.knownuggets.service.activities.onBoarding.light.data.Channel
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.SendResult
import com.renrirel.knownuggets.service.activities.onBoarding.light.data.VerifyResult
import com.renrirel.knownuggets.service.activities.onBoarding.light.repository.AuthLightRepository
import com.renrirel.knownuggets.service.activities.onBoarding.light.repository.AuthLightSessionResolver
import com.renrirel.knownuggets.service.activities.onBoarding.light.ui.component.MaskUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

private const val MIN_PHONE_LENGTH = 8

private const val MAX_PHONE_LENGTH = 13

private const val OTP_LENGTH = 6

private const val RESEND_COOLDOWN_SEC = 30

private const val MAX_RESEND_ATTEMPTS = 3

private const val MAX_INVALID_OTP_ATTEMPTS = 3

private const val LOCKOUT_DURATION_SEC = 300

private const val SEND_TIMEOUT_MS = 10_000L

private const val VERIFY_TIMEOUT_MS = 10_000L

/**
 * The two constructors differ only in where the repository and resolver factory come from. The
 * factory is called with the Application on each successful verification.
 */
class AuthLightViewModel(
    application: Application,
    private val repository: AuthLightRepository,
    private val resolverFactory: (Application) -> AuthLightSessionResolver,
) : AndroidViewModel(application) {

    /** Application-only constructor using the default repository and session resolver. */
    constructor(application: Application) : this(
        application = application,
        repository = AuthLightRepository(),
        resolverFactory = { app -> AuthLightSessionResolver(app) },
    )

    /**
     * Starts on a default phone screen. Every handler reads the value, copies its inner state and
     * writes a new wrapper back.
     */
    private val _state = MutableStateFlow<AuthLightUiState>(AuthLightUiState.Phone(PhoneEntryState()))
    val state: StateFlow<AuthLightUiState> = _state.asStateFlow()

    /**
     * There is no replay and there are four buffer slots. An event emitted while nobody collects
     * is dropped.
     */
    private val _events = MutableSharedFlow<AuthLightEvent>(extraBufferCapacity = 4)
    val events: SharedFlow<AuthLightEvent> = _events.asSharedFlow()

    /**
     * These handles let a new request or a lockout cancel the previous job. The lockout timer is
     * not part of cancelAllJobs, so it survives the resets that stop the other jobs.
     */
    private var lockoutTimerJob: Job? = null
    private var resendTimerJob: Job? = null
    private var sendJob: Job? = null
    private var verifyJob: Job? = null
    /**
     * Captured on each initial send because Otp state keeps only the calling code. It is read back
     * when returning to, or locking back into, the phone screen.
     */
    private var lastCountryIso: String? = null

    // --- Country picker ---

    fun setCountry(callingCode: String, isoCode: String) {
        // Ignored unless the phone screen is showing. Changing country clears any shown error but
        // leaves an active lockout untouched.
        val current = _state.value as? AuthLightUiState.Phone ?: return
        _state.value = AuthLightUiState.Phone(
            current.state.copy(
                countryCode = callingCode,
                countryIso = isoCode,
                error = null,
            )
        )
    }

    // --- Event handlers — Phone screen ---

    fun onPhoneChange(input: String) {
        val current = _state.value as? AuthLightUiState.Phone ?: return
        // Input is dropped during a lockout, so the number cannot change while the countdown runs.
        if (current.state.lockoutSecondsRemaining > 0) return
        // Keeps only digits, capped at 13: "(555) 01-00" becomes "5550100".
        val filtered = input.filter { it.isDigit() }.take(13)
        _state.value = AuthLightUiState.Phone(current.state.copy(phone = filtered, error = null))
    }

    fun onContinueClicked() {
        val current = _state.value as? AuthLightUiState.Phone ?: return
        // Stops a second tap from starting a parallel send while the first is in flight.
        if (current.state.isLoading) return
        if (current.state.lockoutSecondsRemaining > 0) return
        // A number under 8 digits fails locally with InvalidPhone and makes no network call. A
        // 7-digit number is rejected and an 8-digit one is sent.
        if (current.state.phone.length < 8) {
            _state.value = AuthLightUiState.Phone(current.state.copy(error = PhoneError.InvalidPhone))
            return
        }
        // The first send requests no channel. The channel actually used comes back in
        // SendResult.Success.
        startSend(current.state.countryCode, current.state.phone, via = null, source = SendSource.Initial)
    }

    // --- Event handlers — OTP screen ---

    fun onOtpChange(input: String) {
        val current = _state.value as? AuthLightUiState.Otp ?: return
        // Keeps only digits, cut to 6: "12 34567" becomes "123456". Editing also clears the last
        // error.
        val filtered = input.filter { it.isDigit() }.take(6)
        _state.value = AuthLightUiState.Otp(current.state.copy(otp = filtered, error = null))
    }

    fun onResendClicked() {
        val current = _state.value as? AuthLightUiState.Otp ?: return
        // A resend waits for the 30 s countdown and for any resend or switch already running.
        if (current.state.resendCountdownSec > 0) return
        if (current.state.isResending || current.state.isSwitchingChannel) return
        // The count is checked before sending. The first and second resends go out with counts 1
        // and 2. The third tap reaches 3 and locks the number for 300 s instead of sending.
        val count = current.state.resendCount + 1
        if (count >= 3) {
            triggerLockout(current.state.countryCode, current.state.phone, 300)
            return
        }
        // The count is stored before the send, so it stays even if the send fails. onSendSuccess
        // carries it into the new Otp state.
        _state.value = AuthLightUiState.Otp(current.state.copy(resendCount = count))
        startSend(current.state.countryCode, current.state.phone, via = current.state.via, source = SendSource.Resend)
    }

    fun onSwitchChannel(target: Channel) {
        val current = _state.value as? AuthLightUiState.Otp ?: return
        if (current.state.resendCountdownSec > 0) return
        if (current.state.isResending || current.state.isSwitchingChannel) return
        // Switching channel resets the resend count, which gives a fresh run of resends on the new
        // channel.
        _state.value = AuthLightUiState.Otp(current.state.copy(resendCount = 0))
        startSend(current.state.countryCode, current.state.phone, via = target, source = SendSource.Switch)
    }

    fun onVerifyClicked() {
        val snapshot = _state.value as? AuthLightUiState.Otp ?: return
        // Verification needs exactly 6 digits and no verification already running.
        if (snapshot.state.otp.length != 6) return
        if (snapshot.state.isVerifying) return
        verifyJob?.cancel()
        _state.value = AuthLightUiState.Otp(snapshot.state.copy(isVerifying = true, error = null))
        // The number and code from the snapshot are what get verified, and the result handler
        // builds its next state from that same snapshot.
        verifyJob = viewModelScope.launch {
            // On timeout this yields null, which handleVerifyResult treats as a network error.
            val result = withTimeoutOrNull(10000L) {
                repository.verifyOtp(snapshot.state.countryCode, snapshot.state.phone, snapshot.state.otp)
            }
            handleVerifyResult(result, snapshot.state)
        }
    }

    fun onBackToPhone() {
        // Pending sends, verification and the resend timer stop, so none of them writes Otp state
        // after the switch back.
        cancelAllJobs()
        val otpState = (_state.value as? AuthLightUiState.Otp)?.state
        // Without OTP state this falls back to "+91", "IN" and an empty number. Otherwise the ISO
        // code is the last send's. Any lockout resets to PhoneEntryState defaults.
        val countryCode = otpState?.countryCode ?: "+91"
        val phone = otpState?.phone ?: ""
        _state.value = AuthLightUiState.Phone(
            PhoneEntryState(countryCode = countryCode, countryIso = otpState?.let { lastCountryIso } ?: "IN", phone = phone)
        )
    }

    // --- resolveAndSignIn helper ---

    private suspend fun handleVerifyResult(result: VerifyResult?, stateSnapshot: OtpVerifyState) {
        when (result) {
            is VerifyResult.Success -> {
                // Joins the calling code and number as bare digits: "+1" and "5550100" give
                // "15550100".
                val fullPhone = stateSnapshot.countryCode.removePrefix("+")
                    .filter { it.isDigit() } + stateSnapshot.phone.filter { it.isDigit() }
                val resolver = resolverFactory(getApplication())
                // A thrown exception and a returned failure both end in the same failure branch.
                val sessionResult = runCatching {
                    resolver.resolveAndSignIn(result.token, fullPhone)
                }.getOrElse { Result.failure(it) }
                if (sessionResult.isSuccess) {
                    // isVerifying is cleared before NavigateToHome is emitted, so the OTP screen
                    // is not left loading.
                    _state.value = AuthLightUiState.Otp(stateSnapshot.copy(isVerifying = false))
                    _events.emit(AuthLightEvent.NavigateToHome)
                } else {
                    // Log exception class and message only, never the phone number or token.
                    val cause = sessionResult.exceptionOrNull()
                    Log.e("AuthLightVM", "resolveAndSignIn failure: ${cause?.javaClass?.simpleName}: ${cause?.message}", cause)
                    _state.value = AuthLightUiState.Otp(
                        stateSnapshot.copy(isVerifying = false, error = OtpError.SignInFailed)
                    )
                }
            }
            VerifyResult.Invalid -> {
                // Wrong codes count up from the snapshot. Attempts 1 and 2 clear the entry and
                // show InvalidOtp, and the third locks the number for 300 s.
                val newCount = stateSnapshot.invalidOtpCount + 1
                if (newCount >= 3) {
                    triggerLockout(stateSnapshot.countryCode, stateSnapshot.phone, 300)
                    return
                }
                _state.value = AuthLightUiState.Otp(
                    stateSnapshot.copy(
                        otp = "",
                        isVerifying = false,
                        invalidOtpCount = newCount,
                        error = OtpError.InvalidOtp,
                    )
                )
            }
            is VerifyResult.RateLimited -> {
                // A non-positive wait from the server falls back to 300 s: 0 becomes 300 and 45
                // stays 45.
                val seconds = result.seconds.takeIf { s -> s > 0 } ?: 300
                triggerLockout(stateSnapshot.countryCode, stateSnapshot.phone, seconds)
                return
            }
            is VerifyResult.Locked -> {
                // Handled like RateLimited, with the same 300 s fallback.
                val seconds = result.seconds.takeIf { s -> s > 0 } ?: 300
                triggerLockout(stateSnapshot.countryCode, stateSnapshot.phone, seconds)
                return
            }
            // Unknown results and timeouts both show a network error and keep the entered code.
            VerifyResult.Unknown, null -> {
                _state.value = AuthLightUiState.Otp(stateSnapshot.copy(isVerifying = false, error = OtpError.Network))
            }
        }
    }

    // --- Send resolution ---

    private fun startSend(callingCode: String, phone: String, via: Channel?, source: SendSource) {
        // Any earlier send is cancelled first, so only the newest result updates state.
        sendJob?.cancel()
        when (source) {
            SendSource.Initial -> {
                // Each source sets its own busy flag. If the screen no longer matches the source,
                // nothing is sent.
                val current = _state.value as? AuthLightUiState.Phone ?: return
                _state.value = AuthLightUiState.Phone(current.state.copy(isLoading = true, error = null))
                lastCountryIso = current.state.countryIso
            }
            SendSource.Resend -> {
                val current = _state.value as? AuthLightUiState.Otp ?: return
                _state.value = AuthLightUiState.Otp(
                    current.state.copy(isResending = true, isSwitchingChannel = false, error = null)
                )
            }
            SendSource.Switch -> {
                val current = _state.value as? AuthLightUiState.Otp ?: return
                _state.value = AuthLightUiState.Otp(
                    current.state.copy(isResending = false, isSwitchingChannel = true, error = null)
                )
            }
        }
        sendJob = viewModelScope.launch {
            // A timeout yields null, which is mapped to a network error below.
            val result = withTimeoutOrNull(10000L) { repository.sendOtp(callingCode, phone, via) }
            handleSendResult(result, callingCode, phone, source)
        }
    }

    private suspend fun handleSendResult(
        result: SendResult?,
        callingCode: String,
        phone: String,
        source: SendSource,
    ) {
        // The source decides which screen shows an error. Initial failures go to the phone screen,
        // and resend or switch failures go to the OTP screen.
        when (result) {
            is SendResult.Success -> onSendSuccess(result.via, result.email, callingCode, phone)
            // Expired updates the OTP screen. From the phone screen it ends loading with a send failure.
            SendResult.Expired -> if (source == SendSource.Initial) applySendError(PhoneError.SendFailed, source)
                else applyOtpScreenSendError(OtpError.Expired)
            is SendResult.RateLimited -> applySendError(PhoneError.RateLimited(result.seconds), source)
            is SendResult.Locked -> applySendError(PhoneError.Locked(result.seconds), source)
            SendResult.NoChannel -> applySendError(PhoneError.NoChannel, source)
            SendResult.BadPhone -> applySendError(PhoneError.InvalidPhone, source)
            SendResult.SendFailed -> applySendError(PhoneError.SendFailed, source)
            SendResult.Unknown, null -> applySendError(PhoneError.Network, source)
        }
    }

    private suspend fun onSendSuccess(via: Channel, email: String?, callingCode: String, phone: String) {
        val maskedRecipient = when (via) {
            // EMAIL: show the masked email from the server response, else generic copy.
            Channel.EMAIL -> email?.takeIf { it.isNotBlank() }?.let { MaskUtils.maskEmail(it) }
                ?: "Work Email"
            // Any other channel: mask the actual phone.
            else -> MaskUtils.maskPhone(callingCode, phone)
        }
        // Counts carry over from an existing Otp state on a resend or switch. Coming from the
        // phone screen, both start at 0.
        val currentState = (_state.value as? AuthLightUiState.Otp)?.state
        val preservedResendCount = currentState?.resendCount ?: 0
        val preservedInvalidCount = currentState?.invalidOtpCount ?: 0
        // A fresh Otp state clears the entered code and restarts the 30 s resend countdown.
        _state.value = AuthLightUiState.Otp(
            OtpVerifyState(
                countryCode = callingCode,
                phone = phone,
                via = via,
                maskedRecipient = maskedRecipient,
                otp = "",
                resendCountdownSec = 30,
                isVerifying = false,
                isResending = false,
                isSwitchingChannel = false,
                resendCount = preservedResendCount,
                invalidOtpCount = preservedInvalidCount,
                error = null,
            )
        )
        // State is written before the event, so a collector that navigates on NavigateToOtp
        // already finds Otp state. Resends and switches emit the event too.
        _events.emit(AuthLightEvent.NavigateToOtp)
        // Replaces any running countdown with a fresh 30 s one.
        startResendTimer()
    }

    private fun applySendError(error: PhoneError, source: SendSource) {
        if (source == SendSource.Initial) {
            val current = (_state.value as? AuthLightUiState.Phone)?.state ?: return
            // Only RateLimited and Locked carry a wait. A positive wait locks phone input and
            // starts the countdown, so RateLimited(45) counts from 45 down to 0.
            val retrySeconds = when (error) {
                is PhoneError.RateLimited -> error.seconds
                is PhoneError.Locked -> error.seconds
                else -> 0
            }
            if (retrySeconds > 0) {
                _state.value = AuthLightUiState.Phone(
                    current.copy(isLoading = false, lockoutSecondsRemaining = retrySeconds, error = error)
                )
                startLockoutTimer()
            } else {
                _state.value = AuthLightUiState.Phone(current.copy(isLoading = false, error = error))
            }
        } else {
            // On the OTP screen, phone errors fold into three OTP errors. Both busy flags clear
            // and the entered code is kept.
            val otpCurrent = (_state.value as? AuthLightUiState.Otp)?.state ?: return
            val otpError = when (error) {
                is PhoneError.RateLimited, is PhoneError.Locked, is PhoneError.TooManyAttempts,
                PhoneError.SendFailed, PhoneError.Network -> OtpError.Network
                PhoneError.NoChannel -> OtpError.NoChannel
                PhoneError.InvalidPhone -> OtpError.SignInFailed
            }
            _state.value = AuthLightUiState.Otp(
                otpCurrent.copy(isResending = false, isSwitchingChannel = false, error = otpError)
            )
        }
    }

    private fun applyOtpScreenSendError(error: OtpError) {
        // Unlike applySendError, this also clears the entered code.
        val current = (_state.value as? AuthLightUiState.Otp)?.state ?: return
        _state.value = AuthLightUiState.Otp(
            current.copy(otp = "", isResending = false, isSwitchingChannel = false, error = error)
        )
    }

    private fun triggerLockout(callingCode: String, phone: String, seconds: Int) {
        // Stops sends, verification and the resend timer. startLockoutTimer below replaces any
        // running lockout timer.
        cancelAllJobs()
        // The phone screen's ISO is read. A lockout raised from the OTP screen uses the ISO of the
        // last send, falling back to "IN".
        val currentCountryIso = (_state.value as? AuthLightUiState.Phone)?.state?.countryIso ?: lastCountryIso ?: "IN"
        // A fresh phone state keeps the code and number and drops everything else. The error is
        // always TooManyAttempts, whatever caused the lockout.
        _state.value = AuthLightUiState.Phone(
            PhoneEntryState(
                countryCode = callingCode,
                countryIso = currentCountryIso,
                phone = phone,
                isLoading = false,
                lockoutSecondsRemaining = seconds,
                error = PhoneError.TooManyAttempts(seconds),
            )
        )
        startLockoutTimer()
    }

    // --- Countdown timers ---

    private fun startLockoutTimer() {
        lockoutTimerJob?.cancel()
        lockoutTimerJob = viewModelScope.launch {
            // Each tick reads the remaining seconds from state. Starting from 3, it shows 2, then
            // 1, then clears the lockout and error and stops. Leaving the phone screen ends the
            // loop.
            while (true) {
                delay(1000L)
                val current = _state.value as? AuthLightUiState.Phone ?: break
                val remaining = current.state.lockoutSecondsRemaining - 1
                if (remaining <= 0) {
                    _state.value = AuthLightUiState.Phone(
                        current.state.copy(lockoutSecondsRemaining = 0, error = null)
                    )
                    break
                }
                // RateLimited and Locked keep their type with the new count. Any other error
                // becomes TooManyAttempts.
                val updatedError = when (current.state.error) {
                    is PhoneError.RateLimited -> PhoneError.RateLimited(remaining)
                    is PhoneError.Locked -> PhoneError.Locked(remaining)
                    else -> PhoneError.TooManyAttempts(remaining)
                }
                _state.value = AuthLightUiState.Phone(
                    current.state.copy(lockoutSecondsRemaining = remaining, error = updatedError)
                )
            }
        }
    }

    private fun startResendTimer() {
        resendTimerJob?.cancel()
        resendTimerJob = viewModelScope.launch {
            // Counts down from a local 30 rather than from state and writes each value into Otp
            // state. At 0, resend and switch become allowed. Leaving the OTP screen stops it.
            var remaining = 30
            while (remaining > 0) {
                delay(1000L)
                remaining -= 1
                val current = _state.value as? AuthLightUiState.Otp ?: break
                _state.value = AuthLightUiState.Otp(current.state.copy(resendCountdownSec = remaining))
            }
        }
    }

    /**
     * Leaves the lockout timer running. Only onCleared and startLockoutTimer cancel it.
     */
    private fun cancelAllJobs() {
        sendJob?.cancel()
        sendJob = null
        verifyJob?.cancel()
        verifyJob = null
        resendTimerJob?.cancel()
        resendTimerJob = null
    }

    /**
     * Besides the shared jobs, this also cancels the lockout timer.
     */
    override fun onCleared() {
        super.onCleared()
        cancelAllJobs()
        lockoutTimerJob?.cancel()
        lockoutTimerJob = null
    }
}
