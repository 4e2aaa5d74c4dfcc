package com.weldemex.dial0.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class MySMSBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs;
        String str = "";

        // Without extras there are no PDUs, and nothing is broadcast.
        if (bundle != null) {
            // ---retrieve the SMS message received---

            Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                // Each PDU is one part; a long SMS arrives as several parts in one intent.
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                str += "\r\nMessage: ";
                str += msgs[i].getMessageBody().toString();
                str += "\r\n";
                msgs[i].getOriginatingAddress();
            }

            // ---send a broadcast intent to update the SMS received in the activity---
            Intent updateIntent = new Intent("otp");
            // str accumulates across parts, so the one broadcast holds the whole text.
            updateIntent.putExtra("message", str);
            // A local broadcast stays inside this app's process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);

        }
    }

}
