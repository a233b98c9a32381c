/*
 * Holds the string names used for database entries covering nuggets, client organizations,
 * onboarding aliases and onboarding progress.
 */
package com.renrirel.knownuggetssdk.constants

object DBConstants {

    const val NUGGETS = "nuggets"
    const val CLIENTORGANISATIONS = "clientOrganizations"
    const val ONBOARDINGALIAS = "onboardingAlias"
    const val ONBOARDINGPROGRESS = "progressOB"
}
