/*
 * Decodes each PDU of an incoming SMS broadcast into a message. When the sender address contains
 * one of the fixed patterns, it passes the message body to a single static OTPListener. That
 * listener is shared by every receiver instance and must be set with bindOtpListener before
 * messages arrive.
 */
package com.renrirel.knownuggets.service.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.renrirel.knownuggets.service.listeners.OTPListener;

public class OtpReader extends BroadcastReceiver {
    private static final String TAG = "OtpReader";
    /**
     * Static, so it lives independently of receiver instances until unbindOtpListener clears it.
     */
    private static OTPListener otpListener;

    public static void bindOtpListener(OTPListener mOtpListener) {
        otpListener = mOtpListener;
    }

    public static void unbindOtpListener() {
        otpListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            Object[] pdu_Objects = (Object[]) extras.get("pdus");
            if (pdu_Objects != null) {
                // Each PDU is handled on its own, so a multi-part message reaches the listener as
                // several separate bodies.
                for (Object aObject : pdu_Objects) {
                    SmsMessage currentSMS = SmsMessage.createFromPdu((byte[]) aObject);
                    String senderNum = currentSMS.getDisplayOriginatingAddress();
                    String message = currentSMS.getDisplayMessageBody();
                    Log.i(TAG, "senderNum: " + senderNum);
                    // Only forward messages from the known OTP senders
                    if (!TextUtils.isEmpty("5550100123") && senderNum.contains("5550100123")
                            || (!TextUtils.isEmpty("55501") && senderNum.contains("55501"))
                            || (senderNum.contains("KNOWIT") )) {
                        // With no listener bound, matching messages are dropped without notice.
                        if (otpListener != null) {
                            otpListener.otpReceived(message);
                        }
                    }
                }
            }
        }
    }
}
