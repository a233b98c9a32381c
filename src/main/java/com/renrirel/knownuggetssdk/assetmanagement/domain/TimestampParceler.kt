/*
 * Parcelize serializer for a nullable Firebase Timestamp; create must read exactly what write
 * wrote, in the same order, because a parcel is read back sequentially.
 */
package com.renrirel.knownuggetssdk.assetmanagement.domain

import android.os.Parcel
import com.google.firebase.Timestamp
import kotlinx.parcelize.Parceler

// Writes a Timestamp as a presence flag, its seconds and its nanoseconds.
object TimestampParceler : Parceler<Timestamp?> {
    override fun create(parcel: Parcel): Timestamp? {
        // A 0 flag means null, and no seconds or nanoseconds follow it.
        if (parcel.readInt() == 0) return null
        return Timestamp(parcel.readLong(), parcel.readInt())
    }

    override fun Timestamp?.write(parcel: Parcel, flags: Int) {
        if (this == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(seconds)
            parcel.writeInt(nanoseconds)
        }
    }
}
