package com.renrirel.knownuggetssdk.liveness

/** The actions a user can be asked to perform to prove a live face. */
object LivenessChallenges {
    enum class ChallengeType {
        BLINK,
        TURN_LEFT,
        TURN_RIGHT,
        SMILE
    }
}
