/*
 * Wraps one private SharedPreferences file under typed getters and setters, each with its own
 * default. The receiver writes the current call's number and type here. The screens read and write
 * the recorder switch, the storage choice and the privacy flag. Utils joins the storage keys into
 * the recording folder.
 */
package com.garlevik.apps.callrecorder.utililties.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The recorder's settings, and the number and type of the call in progress, in the app's
 * SharedPreferences.
 */
public class PrefsManager {

    /**
     * These names are the stored keys; renaming one leaves the old value unread and the default
     * returned.
     */
    private static final String PREFS_NAME = "callrecorder_prefs";
    private static final String KEY_ENABLE_CALL_RECORDER = "enable_call_recorder";
    private static final String KEY_USE_CUSTOM_STORAGE = "use_custom_storage";
    private static final String KEY_HIDE_RECORDED_CALLS = "hide_recorded_calls";
    private static final String KEY_CUSTOM_STORAGE_PATH = "custom_storage_path";
    private static final String KEY_EXTRA_PHONE_NUMBER = "extra_phone_number";
    private static final String KEY_CALL_TYPE = "call_type";

    private SharedPreferences preferences;

    public PrefsManager(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isEnableCallRecorder() {
        return preferences.getBoolean(KEY_ENABLE_CALL_RECORDER, false);
    }

    public void setEnableCallRecorder(boolean enableCallRecorder) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        preferences.edit().putBoolean(KEY_ENABLE_CALL_RECORDER, enableCallRecorder).apply();
    }

    public boolean isUseCustomStorage() {
        return preferences.getBoolean(KEY_USE_CUSTOM_STORAGE, false);
    }

    public void setUseCustomStorage(boolean useCustomStorage) {
        preferences.edit().putBoolean(KEY_USE_CUSTOM_STORAGE, useCustomStorage).apply();
    }

    public boolean isHideRecordedCalls() {
        return preferences.getBoolean(KEY_HIDE_RECORDED_CALLS, false);
    }

    public void setHideRecordedCalls(boolean hideRecordedCalls) {
        preferences.edit().putBoolean(KEY_HIDE_RECORDED_CALLS, hideRecordedCalls).apply();
    }

    /** Until a folder is chosen, the custom path is the default one. */
    public String getCustomStoragePath() {
        return preferences.getString(KEY_CUSTOM_STORAGE_PATH, getDefaultStoragePath());
    }

    public void setCustomStoragePath(String customStoragePath) {
        preferences.edit().putString(KEY_CUSTOM_STORAGE_PATH, customStoragePath).apply();
    }

    public String getDefaultStoragePath() {
        // Always the external storage root plus CallRecords, whatever the custom setting holds.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecords";
    }

    public String getExtraPhoneNumber() {
        // Null until a call has stored a number.
        return preferences.getString(KEY_EXTRA_PHONE_NUMBER, null);
    }

    public void setExtraPhoneNumber(String extraPhoneNumber) {
        preferences.edit().putString(KEY_EXTRA_PHONE_NUMBER, extraPhoneNumber).apply();
    }

    public int getCallType() {
        // -1 until a call has stored a type, the same value a recording of unknown type carries.
        return preferences.getInt(KEY_CALL_TYPE, -1);
    }

    public void setCallType(int callType) {
        preferences.edit().putInt(KEY_CALL_TYPE, callType).apply();
    }
}
