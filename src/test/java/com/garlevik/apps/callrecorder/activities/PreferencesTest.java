/*
 * Drives the preferences screen and the folder chooser through their widgets, and calls Utils
 * directly, checking each step against the values PrefsManager then reports. Every test reads and
 * writes the same shared preferences through one Utils instance, so a switch clicked on screen is
 * checked by asking prefs, and a path set through prefs is checked on screen. The recording-list
 * and privacy tests skip the activities and check the files Utils reads or writes under external
 * storage.
 */
package com.garlevik.apps.callrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.utililties.preferences.PrefsManager;
import com.garlevik.apps.callrecorder.utililties.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Built from the Robolectric application, so it shares preference storage with the activities
     * the tests launch.
     */
    private final Utils utils = new Utils(RuntimeEnvironment.getApplication());
    private final PrefsManager prefs = utils.getPrefsManager();

    @Test
    public void switchesSaveTheSettingsAndShowThePathInUse() {
        // setup() runs the full create, start and resume sequence, so the layout is inflated and
        // listeners are attached before any click.
        ActivityPreferences preferences = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
        TextView storagePath = preferences.findViewById(R.id.fragment_app_preferences_textView_storage_path);
        View choosePath = preferences.findViewById(R.id.fragment_app_preferences_button_choose_path);

        preferences.findViewById(R.id.fragment_app_preferences_switch_enable_recorder).performClick();
        assertTrue(prefs.isEnableCallRecorder());
        assertEquals(View.VISIBLE, storagePath.getVisibility());
        assertEquals(prefs.getDefaultStoragePath(), storagePath.getText().toString());
        // While the default storage is in use, the path label shows the default path and choosing
        // another folder is not allowed.
        assertFalse(choosePath.isEnabled());

        // The custom path is stored before its switch is flipped, because turning the switch on
        // makes the label show whatever custom path is stored at that moment.
        prefs.setCustomStoragePath("/sdcard/Calls");
        preferences.findViewById(R.id.fragment_app_preferences_switch_enable_custom_storage_path).performClick();
        assertTrue(prefs.isUseCustomStorage());
        assertEquals("/sdcard/Calls", storagePath.getText().toString());
        assertTrue(choosePath.isEnabled());

        preferences.findViewById(R.id.fragment_app_preferences_switch_enable_media_privacy).performClick();
        assertTrue(prefs.isHideRecordedCalls());

        // The click is checked only by the intent it records: the shadow activity keeps started
        // intents rather than launching them.
        choosePath.performClick();
        assertEquals(ActivityFolderChooser.class.getName(),
                shadowOf(preferences).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordingsAreReadFromTheCustomFolderOnlyWhenItIsOn() throws Exception {
        File custom = new File(Environment.getExternalStorageDirectory(), "Custom");
        custom.mkdirs();
        // Of these three files, only the one whose name has a numeric first field and a .3gp
        // extension is expected to count as a recording.
        new File(custom, "1000_5550001_1.3gp").createNewFile();
        new File(custom, "notes.txt").createNewFile();
        new File(custom, "x_5550001_1.3gp").createNewFile();
        prefs.setCustomStoragePath(custom.getPath());

        // The list is empty while custom storage is off, because the files sit only in the custom
        // folder.
        assertTrue(utils.getAdvancedCallRecordsInfo().isEmpty());
        prefs.setUseCustomStorage(true);
        assertEquals(1, utils.getAdvancedCallRecordsInfo().size());
        assertEquals(new File(custom, "1000_5550001_1.3gp").getAbsolutePath(),
                utils.getAdvancedCallRecordsInfo().get(0).getCallRecordFile());
    }

    @Test
    public void privacyAddsAndRemovesNoMediaInTheStorageFolder() throws Exception {
        // The marker is looked for in the default storage folder, since custom storage is never
        // turned on in this test.
        File noMedia = new File(prefs.getDefaultStoragePath(), ".nomedia");

        utils.enableRecordedCallsPrivacy(true);
        assertTrue(noMedia.exists());
        utils.enableRecordedCallsPrivacy(false);
        assertFalse(noMedia.exists());
    }

    @Test
    public void folderChooserWalksDownAndChoosesTheFolderShown() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music/Calls").mkdirs();
        new File(root, "Alarms").mkdirs();
        ActivityController<ActivityFolderChooser> chooser = Robolectric.buildActivity(ActivityFolderChooser.class).setup();
        ListView folders = chooser.get().findViewById(R.id.dir_chooser_listView_folders);

        // Items are listed alphabetically, so position 1 is Music. The pause and resume cycle runs
        // before the second click, which then expects Calls at position 0.
        folders.performItemClick(null, 1, 0); // Alarms, Music
        chooser.pause().resume();
        folders.performItemClick(null, 0, 0);
        TextView currentDir = chooser.get().findViewById(R.id.dir_chooser_textView_current_url);
        assertEquals(root.getAbsolutePath() + "/Music/Calls", currentDir.getText().toString());

        // Choosing saves the folder on show as the custom path and closes the chooser.
        chooser.get().findViewById(R.id.dir_chooser_button_choose).performClick();
        assertEquals(root.getAbsolutePath() + "/Music/Calls", prefs.getCustomStoragePath());
        assertTrue(chooser.get().isFinishing());
    }

    @Test
    public void folderChooserCancelClosesWithoutSaving() {
        ActivityFolderChooser chooser = Robolectric.buildActivity(ActivityFolderChooser.class).setup().get();

        chooser.findViewById(R.id.dir_chooser_button_cancel).performClick();

        assertTrue(chooser.isFinishing());
        // Cancelling leaves the custom path at its starting value, which this check expects to
        // equal the default storage path.
        assertEquals(prefs.getDefaultStoragePath(), prefs.getCustomStoragePath());
    }
}
