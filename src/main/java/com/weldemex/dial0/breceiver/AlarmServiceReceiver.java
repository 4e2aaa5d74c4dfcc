/*
 * Starts the scan upload service when a broadcast arrives and the device is online.
 */
package com.weldemex.dial0.breceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldemex.dial0.constants.ConstantsMethods;
import com.weldemex.dial0.services.SendScanToServerService;

public class AlarmServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // When the device is offline the broadcast is dropped, and nothing here retries, so the
        // upload waits for the next broadcast.
        if (ConstantsMethods.isConnectedWithoutMessage(context))
            context.startService(new Intent(context, SendScanToServerService.class));

    }
}
