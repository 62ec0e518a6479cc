package com.garlevik.apps.callrecorder.workers;

import android.content.Context;
import android.media.MediaRecorder;

import com.garlevik.apps.callrecorder.utililties.utils.Utils;

import java.io.IOException;

public final class CallRecorderThread extends Thread {

    private MediaRecorder mediaRecorder;
    private Utils utils;

    public CallRecorderThread(Context context, int pid, String filename) {
        super("CallRecorder(PID[" + pid + "])");
        utils = new Utils(context);
        openMediaRecorder(filename);
    }

    @Override
    public void run() {
        super.run();

        if (getMediaRecorder() != null) {
            try {
                getMediaRecorder().prepare();
                getMediaRecorder().start();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                // Nothing is recorded: free the microphone, and closeMediaRecorder has nothing to stop.
                getMediaRecorder().release();
                mediaRecorder = null;
            }
        }
    }

    private void openMediaRecorder(String filename) {
        mediaRecorder = new MediaRecorder();

        getMediaRecorder().setAudioSource(MediaRecorder.AudioSource.MIC);
        getMediaRecorder().setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        getMediaRecorder().setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        final String fname = String.format("%d_%s_%d.3gp", getTime(), getPhoneNumber(), getCallType());
        filename += fname;

        getMediaRecorder().setOutputFile(filename);
    }

    public void closeMediaRecorder() {
        if (getMediaRecorder() != null) {
            try {
                getMediaRecorder().stop();
            } catch (RuntimeException e) {
                // stop fails when no audio was taken, as in a very short call.
                e.printStackTrace();
            }
            getMediaRecorder().release();
            mediaRecorder = null;
        }
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    public Utils getUtils() {
        return utils;
    }

    private long getTime() {
        return System.currentTimeMillis();
    }

    private String getPhoneNumber() {
        return getUtils().getPrefsManager().getExtraPhoneNumber();
    }

    private int getCallType() {
        return getUtils().getPrefsManager().getCallType();
    }
}
