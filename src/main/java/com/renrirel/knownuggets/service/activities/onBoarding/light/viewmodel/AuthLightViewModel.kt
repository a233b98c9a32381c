package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

private const val MIN_PHONE_LENGTH = 8

private const val MAX_PHONE_LENGTH = 13

private const val OTP_LENGTH = 6

private const val RESEND_COOLDOWN_SEC = 30

private const val MAX_RESEND_ATTEMPTS = 3

private const val MAX_INVALID_OTP_ATTEMPTS = 3

/**
 * 300 s is five minutes, ten times the 30 s resend cooldown.
 */
private const val LOCKOUT_DURATION_SEC = 300

private const val SEND_TIMEOUT_MS = 10_000L

private const val VERIFY_TIMEOUT_MS = 10_000L
