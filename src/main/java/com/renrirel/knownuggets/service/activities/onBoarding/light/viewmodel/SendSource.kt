/*
 * Names the three ways a code send can start.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.light.viewmodel

enum class SendSource { Initial, Resend, Switch }
