/*
 * Shows and edits the recorder preferences: a master switch for recording, a custom storage switch
 * with a button that opens the folder chooser, and a privacy switch. showUserPrefs runs on every
 * resume and reloads the switches and the path label from the preferences manager, which also
 * picks up a path the folder chooser has just saved. Each switch change writes its preference at
 * once and updates which views are enabled. Every other control depends on the master switch, and
 * the chooser button and path label also need custom storage to be on.
 */
package com.garlevik.apps.callrecorder.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.utililties.activities.ActivityWrapper;

import java.io.IOException;

public class ActivityPreferences extends ActivityWrapper implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch mEnableCallRecorder,
            mEnableCustomStoragePath, mEnablePrivacy;
    private Button mChooseStoragePath;
    private TextView mStoragePath;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_app_preferences);
        setLauncherActivity(false);
        initChildViews();
    }

    @Override
    protected void onResumeActivity() {
        showUserPrefs();
    }

    @Override
    protected void onPauseActivity() { }

    @Override
    protected void onDestroyActivity() { }

    private void showUserPrefs() {
        boolean enableCallRecorder = getUtils().getPrefsManager().isEnableCallRecorder();
        // Listeners are attached in initChildViews before any resume, so setChecked calls
        // onCheckedChanged whenever the stored value differs from the switch's state, writing the
        // same value back and, for privacy, running enableRecordedCallsPrivacy again.
        mEnableCallRecorder.setChecked(enableCallRecorder);
        mEnableCustomStoragePath.setChecked(getUtils().getPrefsManager().isUseCustomStorage());
        mEnablePrivacy.setChecked(getUtils().getPrefsManager().isHideRecordedCalls());
        if(getUtils().getPrefsManager().isUseCustomStorage()) {
            // The stored custom path is split on ';' and only the last piece is shown, e.g.
            // "a;/sdcard/Rec" shows "/sdcard/Rec".
            mStoragePath.setText(getUtils()
                    .getPrefsManager().getCustomStoragePath()
                    .split(";")[getUtils()
                            .getPrefsManager().getCustomStoragePath()
                            .split(";").length - 1]);
        } else {
            // Every ';' is removed from the default path, e.g. "/sdcard/Calls;" becomes
            // "/sdcard/Calls".
            mStoragePath.setText(getUtils()
                    .getPrefsManager().getDefaultStoragePath()
                    .replace(";", ""));
        }
        // These enabled states are computed after the setChecked calls, so they override whatever
        // the listener set during them.
        mChooseStoragePath.setEnabled(enableCallRecorder && getUtils()
                .getPrefsManager().isUseCustomStorage());
        mStoragePath.setEnabled(enableCallRecorder && getUtils()
                .getPrefsManager().isUseCustomStorage());
        mEnableCustomStoragePath.setEnabled(enableCallRecorder);
        mEnablePrivacy.setEnabled(enableCallRecorder);
    }

    private void initChildViews() {
        mEnableCallRecorder = findViewById(R.id.fragment_app_preferences_switch_enable_recorder);
        mEnableCustomStoragePath = findViewById(R.id.fragment_app_preferences_switch_enable_custom_storage_path);
        mEnablePrivacy = findViewById(R.id.fragment_app_preferences_switch_enable_media_privacy);
        mEnableCallRecorder.setOnCheckedChangeListener(this);
        mEnableCustomStoragePath.setOnCheckedChangeListener(this);
        mEnablePrivacy.setOnCheckedChangeListener(this);
        mChooseStoragePath = findViewById(R.id.fragment_app_preferences_button_choose_path);
        mChooseStoragePath.setOnClickListener(this);
        mStoragePath = findViewById(R.id.fragment_app_preferences_textView_storage_path);
    }

    @Override
    public void onClick(View v) {
        if(v == mChooseStoragePath) {
            chooseStoragePath();
        }
    }

    private void chooseStoragePath() {
        // The chooser saves the path itself; this screen shows it on return because resuming runs
        // showUserPrefs again.
        getUtils().startActivity(ActivityFolderChooser.class);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if(buttonView == mEnableCallRecorder) {
            getUtils().getPrefsManager().setEnableCallRecorder(isChecked);
            // The picker and label need custom storage to be on too, as in showUserPrefs.
            mEnableCustomStoragePath.setEnabled(isChecked);
            mStoragePath.setEnabled(isChecked && getUtils().getPrefsManager().isUseCustomStorage());
            mEnablePrivacy.setEnabled(isChecked);
            mChooseStoragePath.setEnabled(isChecked && getUtils().getPrefsManager().isUseCustomStorage());
        }

        if(buttonView == mEnableCustomStoragePath) {
            // Written before the label is changed, so the label and the stored flag agree.
            getUtils().getPrefsManager().setUseCustomStorage(isChecked);
            if(isChecked) {
                mStoragePath.setText(getUtils()
                        .getPrefsManager().getCustomStoragePath()
                        .split(";")[getUtils()
                                .getPrefsManager().getCustomStoragePath()
                                .split(";").length - 1]);
            } else {
                mStoragePath.setText(getUtils()
                        .getPrefsManager().getDefaultStoragePath()
                        .replace(";", ""));
            }
            // Uses this switch alone; the switch can only be toggled by the user while recording
            // is enabled, since it is disabled otherwise.
            mStoragePath.setEnabled(isChecked);
            mChooseStoragePath.setEnabled(isChecked);
        }

        if(buttonView == mEnablePrivacy) {
            // The preference is saved before the privacy change is applied, so if
            // enableRecordedCallsPrivacy throws, the stored value stays as chosen and only a toast
            // reports the failure.
            getUtils().getPrefsManager().setHideRecordedCalls(isChecked);
            try {
                getUtils().enableRecordedCallsPrivacy(isChecked);
            } catch (IOException e) {
                e.printStackTrace();
                getUtils().toast("Could not hide call records");
            }
        }
    }
}
