/*
 * Data holder pairing a scanned QR string, empty by default, with check-in and attendance flags.
 */
package com.renrirel.knownuggetssdk.bus.events

data class QRScannedEvent(
    var scannedQrString: String = "",
    var isCheckIn: Boolean,
    var qrTimeAttendance: Boolean,
    var qrShiftAttendance: Boolean
)
