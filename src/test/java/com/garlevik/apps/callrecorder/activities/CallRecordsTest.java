/*
 * Drives the list and details screens end to end under Robolectric. Each test writes empty .3gp
 * files named as the recorder names them, with a 65-second duration registered for the shadow
 * media player. It then builds the launcher list lazily so it scans those files, and clicks rows
 * to open details through the intent the list starts. Views, toasts, started intents and playback
 * are checked on a clock run by idling the main looper. Contacts come from ContactsProvider.
 */
package com.garlevik.apps.callrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevik.apps.callrecorder.ContactsProvider;
import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.utililties.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CallRecordsTest {

    private long noon;
    private ActivityController<ActivityCallRecords> list;
    private ActivityController<ActivityCallInfos> details;

    @Before
    public void setUp() throws Exception {
        // Registers the fake provider under the contacts authority, so Utils' phone lookups reach
        // it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // A player used in a state where a device's player throws throws here too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Calendar calendar = Calendar.getInstance();
        // A fixed day at noon keeps an hour either side on the same date.
        calendar.set(2026, Calendar.MARCH, 10, 12, 0, 0);
        noon = calendar.getTimeInMillis();
    }

    private File record(long millis, String number, int callType) throws Exception {
        File folder = new Utils(RuntimeEnvironment.getApplication()).getCallRecordsFolder();
        folder.mkdirs();
        // Same millis_number_type.3gp pattern Utils parses, so the list reads it as a recording.
        File file = new File(folder, millis + "_" + number + "_" + callType + ".3gp");
        file.createNewFile();
        // The file is empty; this MediaInfo gives the player a 65000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        return file;
    }

    private View row(int position) {
        // Built on first use, so every record call in a test must come before the first row is
        // asked for.
        if (list == null) {
            // The app starts as Android starts it: at the manifest's launcher activity.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            assertEquals(ActivityCallRecords.class.getName(), launch.getComponent().getClassName());
            list = Robolectric.buildActivity(ActivityCallRecords.class, launch).setup();
        }
        ListView listView = list.get().findViewById(R.id.fragment_call_records_listView_calls);
        // A null convertView makes the adapter inflate a fresh row.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static View find(Object parent, int id) {
        return parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
    }

    private static String text(Object parent, int id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    private static int image(Object parent, int id) {
        // Compares drawables by the resource id they were made from.
        return shadowOf(((ImageView) find(parent, id)).getDrawable()).getCreatedFromResId();
    }

    private ActivityCallInfos openDetails(int position) {
        // Ensures the list exists before clicking.
        row(0);
        ListView listView = list.get().findViewById(R.id.fragment_call_records_listView_calls);
        listView.performItemClick(null, position, position);
        // Builds details from the very intent the list started, so its extras are what the screen
        // reads.
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        details = Robolectric.buildActivity(ActivityCallInfos.class, intent).setup();
        return details.get();
    }

    @Test
    public void listsRecordingsNewestFirstWithNameOrNumberAndCallType() throws Exception {
        record(noon, "5550001", 1);
        // One hour later, so the unknown number is row 0 and shows as the number, while the older
        // row shows the contact's name.
        record(noon + 3600000, "5559999", 2);

        View newest = row(0);
        assertEquals("5559999", text(newest, R.id.list_call_records_textView_caller));
        assertEquals(R.drawable.ic_call_received_black_24dp, image(newest, R.id.list_call_records_imageView_call_type));
        View older = row(1);
        assertEquals("Alice", text(older, R.id.list_call_records_textView_caller));
        assertEquals(R.drawable.ic_call_made_black_24dp, image(older, R.id.list_call_records_imageView_call_type));
        // A contact with no photo keeps a colour filter, the tinted placeholder.
        assertNotNull(((ImageView) older.findViewById(R.id.list_call_records_circleImageView_caller_avatar)).getColorFilter());
    }

    @Test
    public void hidesDateOnlyBelowARowOfTheSameDay() throws Exception {
        record(noon, "5550001", 1);
        // An hour before noon is the same day; two days earlier is a new date.
        record(noon - 3600000, "5550001", 1);
        record(noon - 2 * 86400000L, "5550001", 1);

        assertEquals(View.VISIBLE, row(0).findViewById(R.id.list_call_records_textView_call_date).getVisibility());
        // Row 1 shares row 0's day, so its date is hidden; row 2 starts a new day and shows it.
        assertEquals(View.GONE, row(1).findViewById(R.id.list_call_records_textView_call_date).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.list_call_records_textView_call_date).getVisibility());
    }

    @Test
    public void recycledRowShowingAPhotoLosesThePlaceholderTint() throws Exception {
        record(noon, "5550001", 1);
        record(noon - 60000, "5550002", 2);
        int[] openStreams = {0};
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://com.android.contacts/contacts/8/display_photo"), () -> {
                    openStreams[0]++;
                    return new ByteArrayInputStream(new byte[1]) {
                        @Override
                        public void close() {
                            openStreams[0]--;
                        }
                    };
                });
        View placeholderRow = row(0);
        ListView listView = list.get().findViewById(R.id.fragment_call_records_listView_calls);

        // Rebinds the row view made for the photo-less contact to the contact with a photo, as a
        // recycling list does.
        View photoRow = listView.getAdapter().getView(1, placeholderRow, listView);

        assertNull(((ImageView) photoRow.findViewById(R.id.list_call_records_circleImageView_caller_avatar)).getColorFilter());
        // Zero means every photo stream opened while binding was closed again.
        assertEquals(0, openStreams[0]);
    }

    @Test
    public void detailsShowTheRecordAndPlayIt() throws Exception {
        record(noon, "5550001", 2);
        ActivityCallInfos infos = openDetails(0);

        assertEquals("5550001", text(infos, R.id.fragment_call_infos_textView_extra_phonenumber));
        assertEquals("Alice", text(infos, R.id.fragment_call_infos_textView_caller_name));
        assertEquals(R.drawable.ic_call_received_black_24dp, image(infos, R.id.fragment_call_infos_imageView_call_type));
        // The expected text is built through the same formatter, so the test holds in any locale.
        assertEquals(infos.getUtils().formatTime("EEE hh:mm a ", noon), text(infos, R.id.fragment_call_infos_textView_call_time));
        assertEquals("01:05", text(infos, R.id.fragment_call_infos_textView_call_duration));

        infos.findViewById(R.id.fragment_call_infos_imageView_play_call).performClick();
        // Two seconds of looper time move the shadow player two seconds along.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(android.R.drawable.ic_media_pause, image(infos, R.id.fragment_call_infos_imageView_play_call));
        assertEquals("00:02 / 01:05", text(infos, R.id.mediaTime));

        details.pause().stop().destroy();
        // Idling after destroy runs any update still posted, so one touching the released player
        // fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void seekingNearTheStartReturnsAndPlayAfterPauseMovesOn() throws Exception {
        record(noon, "5550001", 1);
        ActivityCallInfos infos = openDetails(0);
        SeekBar seekBar = infos.findViewById(R.id.progress_bar);

        // Progress is in milliseconds, as the 3000 below shows; 50 ms with fromUser true still
        // shows 00:00.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        assertEquals("00:00 / 01:05", text(infos, R.id.mediaTime));

        View play = infos.findViewById(R.id.fragment_call_infos_imageView_play_call);
        play.performClick();
        // The second click pauses; the two idle seconds that follow must not move progress.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Exactly three seconds of playing: the early seek and the paused time add nothing.
        assertEquals(3000, seekBar.getProgress());
    }

    @Test
    public void dialsAValidNumberAndToastsAnInvalidOne() throws Exception {
        record(noon, "5550001", 1);
        // An older recording with number private and type -1.
        record(noon - 60000, "private", -1);

        ActivityCallInfos infos = openDetails(0);
        infos.findViewById(R.id.fragment_call_infos_imageView_make_call).performClick();
        Intent dial = shadowOf(infos).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550001"), dial.getData());

        infos = openDetails(1);
        infos.findViewById(R.id.fragment_call_infos_imageView_make_call).performClick();
        // Clicking call on it swaps the call type icon for the error indicator, shows a toast and
        // starts nothing.
        assertEquals(R.drawable.indicator_input_error, image(infos, R.id.fragment_call_infos_imageView_call_type));
        assertEquals("Oops! Invalid Phonenumber!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(infos).getNextStartedActivity());
    }

    @Test
    public void deletedRecordingLeavesTheListOnResume() throws Exception {
        File file = record(noon, "5550001", 1);
        ActivityCallInfos infos = openDetails(0);

        shadowOf(infos).clickMenuItem(R.id.action_delete_call_record);

        assertFalse(file.exists());
        assertEquals("Call record deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(infos.isFinishing());
        // Pausing and resuming the list must rescan the folder, which is now empty.
        list.pause().resume();
        ListView listView = list.get().findViewById(R.id.fragment_call_records_listView_calls);
        assertEquals(0, listView.getAdapter().getCount());
    }

    @Test
    public void sharesTheRecordingFile() throws Exception {
        File file = record(noon, "5550001", 1);
        ActivityCallInfos infos = openDetails(0);

        shadowOf(infos).clickMenuItem(R.id.action_share_call_record);

        Intent chooser = shadowOf(infos).getNextStartedActivity();
        // The chooser carries the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
