/*
 * Turns call broadcasts into recording. An outgoing-call broadcast or a ringing state with a
 * number first saves the number and type to PrefsManager. The off-hook state then starts one
 * CallRecorderThread writing into the storage folder, and the idle state closes its recorder and
 * drops it. The saved number and type must be stored before off-hook arrives, since the file name
 * needs them. The static field is the only state carried from one broadcast to the next.
 */
package com.garlevik.apps.callrecorder.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.garlevik.apps.callrecorder.utililties.utils.Utils;
import com.garlevik.apps.callrecorder.workers.CallRecorderThread;

import java.io.File;

/**
 * Starts a CallRecorderThread when a call goes off-hook while recording is on, and closes its
 * recorder when the call goes idle. The number and type (1 made, 2 received) are stored for the
 * thread to name its file with.
 */
public class CallRecorderReceiver extends BroadcastReceiver {

    // Each broadcast may reach a new receiver, so the running recorder is kept here.
    static CallRecorderThread callRecorderThread;

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils utils = new Utils(context);
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            utils.getPrefsManager().setExtraPhoneNumber(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            utils.getPrefsManager().setCallType(1);
            // Returns at once because this broadcast carries no call state, so the checks below
            // would match nothing.
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // A phone sends each state twice, the second time without the number.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && incomingNumber != null) {
            utils.getPrefsManager().setExtraPhoneNumber(incomingNumber);
            utils.getPrefsManager().setCallType(2);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && callRecorderThread == null
                && utils.getPrefsManager().isEnableCallRecorder()) {
            File folder = utils.getCallRecordsFolder();
            folder.mkdirs();
            callRecorderThread = new CallRecorderThread(context, Process.myPid(), folder.getAbsolutePath() + File.separator);
            callRecorderThread.start();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && callRecorderThread != null) {
            callRecorderThread.closeMediaRecorder();
            callRecorderThread = null;
        }
    }
}
