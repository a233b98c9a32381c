package com.renrirel.knownuggetssdk.liveness

import android.graphics.PointF
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceLandmark
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Geometric face signature built from ML Kit face landmarks.
 *
 * All distance fields are expressed as RATIOS relative to the bounding-box
 * dimension so that the signature is scale-independent (same value regardless
 * of camera distance or image resolution).
 *
 * ML Kit landmarks used (from FaceLandmark):
 *  0  = MOUTH_BOTTOM
 *  4  = LEFT_EYE
 *  5  = MOUTH_LEFT
 *  6  = NOSE_BASE
 * 10  = RIGHT_EYE
 * 11  = MOUTH_RIGHT
 */
data class FaceSignature(
    /** bbox width / bbox height — captures overall head shape */
    val faceAspectRatio: Float,
    /** inter-eye distance / bbox width — head width anchor */
    val interEyeRatio: Float,
    /** nose-base y  ↔  mouth-bottom y  / bbox height — vertical facial layout */
    val noseToMouthRatio: Float,
    /** left-eye y  ↔  nose-base y   / bbox height */
    val leftEyeToNoseRatio: Float,
    /** nose-base y  ↔  bbox bottom  / bbox height */
    val noseToChinRatio: Float,
    /** |nose-base x — eye-midpoint x| / bbox width — nose horizontal asymmetry */
    val eyeMidToNoseXRatio: Float,
    /** mouth-corner distance (or 0.9 × inter-eye distance if unavailable) / bbox width */
    val mouthWidthRatio: Float
) {
    /**
     * Euclidean distance to [other].
     * Smaller = more similar.  Threshold [isMatch] at 0.12.
     */
    fun distanceTo(other: FaceSignature): Float {
        // All seven ratios are weighted equally; no term is scaled.
        val d1 = faceAspectRatio   - other.faceAspectRatio
        val d2 = interEyeRatio     - other.interEyeRatio
        val d3 = noseToMouthRatio  - other.noseToMouthRatio
        val d4 = leftEyeToNoseRatio - other.leftEyeToNoseRatio
        val d5 = noseToChinRatio   - other.noseToChinRatio
        val d6 = eyeMidToNoseXRatio - other.eyeMidToNoseXRatio
        val d7 = mouthWidthRatio   - other.mouthWidthRatio
        return sqrt(d1*d1 + d2*d2 + d3*d3 + d4*d4 + d5*d5 + d6*d6 + d7*d7)
    }

    /**
     * Strictly below 0.12: a distance of exactly 0.12 is not a match.
     */
    fun isMatch(other: FaceSignature): Boolean = distanceTo(other) < 0.12f

    companion object {

        /**
         * Build a [FaceSignature] from a single [face] detected by ML Kit.
         * Returns null if the bounding box is smaller than 1 px or the eye,
         * nose-base or mouth-bottom landmarks are not available.
         */
        fun fromFace(face: Face): FaceSignature? {
            val box = face.boundingBox
            val bw  = box.width().toFloat()
            val bh  = box.height().toFloat()
            // Rejects degenerate boxes so every ratio below divides by at least 1 px.
            if (bw < 1f || bh < 1f) return null

            val leftEye    = face.getLandmark(FaceLandmark.LEFT_EYE)?.position ?: return null
            val rightEye   = face.getLandmark(FaceLandmark.RIGHT_EYE)?.position ?: return null
            val noseBase    = face.getLandmark(FaceLandmark.NOSE_BASE)?.position ?: return null
            val mouthBottom  = face.getLandmark(FaceLandmark.MOUTH_BOTTOM)?.position ?: return null
            // Mouth corners are optional; when either is missing the width falls back instead of
            // returning null.
            val mouthLeft    = face.getLandmark(FaceLandmark.MOUTH_LEFT)?.position
            val mouthRight   = face.getLandmark(FaceLandmark.MOUTH_RIGHT)?.position

            val eyeMidX = (leftEye.x + rightEye.x) / 2f

            // Inter-eye uses the full 2D distance, while the vertical spans below compare only y
            // coordinates.
            val interEyePx      = hypot(rightEye.x - leftEye.x, rightEye.y - leftEye.y)
            val noseToMouthPx   = abs(mouthBottom.y   - noseBase.y)
            val leftEyeToNosePx = abs(noseBase.y    - leftEye.y)
            // Measured to the box edge rather than a chin landmark, so it depends on how tightly
            // the box fits.
            val noseToChinPx    = abs(box.bottom - noseBase.y)
            val eyeMidToNoseXPx = abs(noseBase.x   - eyeMidX)
            val mouthWidthPx    = mouthCornerDistancePx(mouthLeft, mouthRight, interEyePx)

            // Example: a 200×250 box with eyes 80 px apart gives aspect 0.8 and interEyeRatio 0.4.
            return FaceSignature(
                faceAspectRatio    = bw / bh,
                interEyeRatio      = interEyePx      / bw,
                noseToMouthRatio   = noseToMouthPx   / bh,
                leftEyeToNoseRatio = leftEyeToNosePx / bh,
                noseToChinRatio    = noseToChinPx    / bh,
                eyeMidToNoseXRatio = eyeMidToNoseXPx / bw,
                mouthWidthRatio    = mouthWidthPx    / bw
            )
        }

        private fun mouthCornerDistancePx(left: PointF?, right: PointF?, fallbackPx: Float): Float {
            return if (left != null && right != null) {
                // Only the horizontal span counts, so a tilted mouth reads narrower than its true
                // length.
                abs(right.x - left.x)
            } else {
                // Example: eyes 50 px apart give a fallback mouth width of 45 px.
                fallbackPx * 0.9f
            }
        }

        private fun hypot(dx: Float, dy: Float) = sqrt(dx * dx + dy * dy)
    }
}
