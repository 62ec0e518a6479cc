/*
 * Drives CallRecorderReceiver through phone-state and outgoing-call broadcasts and inspects the
 * CallRecorderThread it keeps in a static field, along with that thread's MediaRecorder. A
 * phone-state call must start a thread; the test joins it before reading its recorder, and a later
 * IDLE broadcast must release that recorder. DeviceMediaRecorder swaps in a recorder whose prepare
 * and stop can fail, to check that the recorder is released on the failing paths. Preferences are
 * read back through Utils to confirm what the receiver stored.
 */
package com.garlevik.apps.callrecorder.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.garlevik.apps.callrecorder.infos.simple.SimpleCallRecordsInfo;
import com.garlevik.apps.callrecorder.utililties.utils.Utils;
import com.garlevik.apps.callrecorder.workers.CallRecorderThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderReceiverTest {

    private final Utils utils = new Utils(RuntimeEnvironment.getApplication());

    /**
     * Sends the broadcast and then idles the main looper, so the receiver has handled it before
     * this method returns and callers can check its effects right away.
     */
    private static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsAReceivedCallIntoTheStorageFolderUntilIdle() throws Exception {
        utils.getPrefsManager().setEnableCallRecorder(true);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // join waits until the thread has finished setting up the recorder, so its state and
        // output path are final before they are read.
        CallRecorderThread thread = CallRecorderReceiver.callRecorderThread;
        thread.join();
        ShadowMediaRecorder recorder = shadowOf(thread.getMediaRecorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String folder = utils.getCallRecordsFolder().getAbsolutePath();
        // The file name is a run of digits, the number from the RINGING broadcast and call type 2,
        // ending in .3gp. The path is quoted because folder names can hold regex characters.
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath()
                .matches(Pattern.quote(folder + File.separator) + "\\d+_5550001_2\\.3gp"));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // The shadow recorder writes no data, so the file is created here for the listing to find.
        new File(recorder.getOutputPath()).createNewFile();
        SimpleCallRecordsInfo listed = utils.getSimpleCallRecordsInfo().get(0);
        assertEquals("5550001", listed.getPhonenumber());
        assertEquals(2, listed.getCallType());
    }

    /** A device's recorder: prepare opens the output file, and stop fails when no audio was taken. */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            try {
                // Opening the output for writing fails when the storage folder is really a plain
                // file, as the failing test sets up.
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                // prepare here declares no checked exception, so the IOException is rethrown
                // unchecked through an inferred type parameter.
                DeviceMediaRecorder.<RuntimeException>sneakyThrow(e); // as MediaRecorder.prepare does
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
            throw (T) e;
        }

        @Implementation
        protected void stop() {
            // Every stop fails, so the test can check that IDLE still releases a recorder whose
            // stop threw.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = DeviceMediaRecorder.class)
    public void aRecorderThatFailsIsReleased() throws Exception {
        utils.getPrefsManager().setEnableCallRecorder(true);
        File notAFolder = new File(utils.getPrefsManager().getDefaultStoragePath());
        notAFolder.getParentFile().mkdirs();
        // Creating a plain file at the storage path makes output to that folder fail when the
        // recorder is prepared.
        notAFolder.createNewFile();

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        CallRecorderReceiver.callRecorderThread.join();
        // After prepare fails, the thread holds no recorder.
        assertNull(CallRecorderReceiver.callRecorderThread.getMediaRecorder());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // With the path free again, prepare succeeds and only stop fails.
        notAFolder.delete();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        CallRecorderThread thread = CallRecorderReceiver.callRecorderThread;
        thread.join();
        ShadowMediaRecorder recorder = shadowOf(thread.getMediaRecorder());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    @Test
    public void outgoingCallIsNotedButNotRecordedWhileRecordingIsOff() {
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550002");
        RuntimeEnvironment.getApplication().sendBroadcast(outgoing);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);

        assertEquals("5550002", utils.getPrefsManager().getExtraPhoneNumber());
        // Outgoing calls are stored as type 1; the received call above is listed as type 2.
        assertEquals(1, utils.getPrefsManager().getCallType());
        // With recording off, OFFHOOK still reads the stored outgoing number but starts no thread,
        // so the static field stays null.
        assertNull(CallRecorderReceiver.callRecorderThread);
    }
}
