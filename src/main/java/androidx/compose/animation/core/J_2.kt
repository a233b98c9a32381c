@file:JvmName("J_2")

package androidx.compose.animation.core

/**
 * Checks whether this segment goes from [initialState] to [targetState].
 */
fun <S> Transition.Segment<S>.a(initialState: S, targetState: S): Boolean {
    // Both states must match, compared with equals.
    return initialState == this.initialState && targetState == this.targetState
}

/**
 * Gives the same result as a.
 */
fun <S> Transition.Segment<S>.b(initialState: S, targetState: S): Boolean {
    return a(initialState, targetState)
}
