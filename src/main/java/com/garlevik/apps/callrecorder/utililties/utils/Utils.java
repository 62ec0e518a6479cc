/*
 * Collects the app's shared helpers around one Context and its PrefsManager. Recordings are found
 * by listing the storage folder chosen in settings and parsing each file name into time, number
 * and type. Contact names and photos are looked up by number through the contacts provider, with
 * the person id linking the two lookups. The class keeps no state beyond those two fields.
 */
package com.garlevik.apps.callrecorder.utililties.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.consts.phototype.PhotoType;
import com.garlevik.apps.callrecorder.infos.advanced.AdvancedCallRecordsInfo;
import com.garlevik.apps.callrecorder.infos.simple.SimpleCallRecordsInfo;
import com.garlevik.apps.callrecorder.utililties.preferences.PrefsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * What the screens, the list adapter and the recorder share: settings, the recordings in the
 * storage folder, contacts, and formatting.
 */
public class Utils {

    private static final String CALL_RECORD_EXTENSION = ".3gp";

    /**
     * Avatar tint colours, handed out in turn by list position.
     */
    private static final int[] DISPLAY_COLORS = {
            R.color.display_color_red, R.color.display_color_purple, R.color.display_color_teal,
            R.color.display_color_orange, R.color.display_color_brown
    };

    private Context context;
    private PrefsManager prefsManager;

    public Utils(Context context) {
        this.context = context;
        prefsManager = new PrefsManager(context);
    }

    public PrefsManager getPrefsManager() {
        return prefsManager;
    }

    public void startActivity(Class<?> activityClass) {
        startActivity(activityClass, null);
    }

    /**
     * Null extras start the activity with a bare intent.
     */
    public void startActivity(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The folder calls are recorded to: the custom path when custom storage is on, else the default one. */
    public File getCallRecordsFolder() {
        return new File(getPrefsManager().isUseCustomStorage()
                ? getPrefsManager().getCustomStoragePath() : getPrefsManager().getDefaultStoragePath());
    }

    public ArrayList<SimpleCallRecordsInfo> getSimpleCallRecordsInfo() {
        // Copies the parsed list into a list of the base type, so both methods share one folder
        // scan and sort.
        return new ArrayList<SimpleCallRecordsInfo>(getAdvancedCallRecordsInfo());
    }

    /**
     * Reads the storage folder's recordings, named &lt;millis&gt;_&lt;number&gt;_&lt;callType&gt;.3gp
     * by CallRecorderThread, newest first. Files named otherwise are left out.
     */
    public ArrayList<AdvancedCallRecordsInfo> getAdvancedCallRecordsInfo() {
        ArrayList<AdvancedCallRecordsInfo> callRecordsInfos = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, for example before the
        // first recording; the list is then empty.
        File[] files = getCallRecordsFolder().listFiles();
        if (files == null) {
            return callRecordsInfos;
        }
        for (File file : files) {
            String name = file.getName();
            int numberStart = name.indexOf('_');
            int numberEnd = name.lastIndexOf('_');
            // Needs the extension and two distinct underscores; a name with one underscore or none
            // gives equal indexes and is skipped before any parsing.
            if (!name.endsWith(CALL_RECORD_EXTENSION) || numberStart == numberEnd) {
                continue;
            }
            try {
                // For 1000_5550001_2.3gp the underscores sit at 4 and 12, giving time 1000, number
                // 5550001 and type 2 from index 13 up to the extension; a number holding
                // underscores keeps them, since only the first and last split.
                callRecordsInfos.add(new AdvancedCallRecordsInfo(
                        Long.parseLong(name.substring(0, numberStart)),
                        name.substring(numberStart + 1, numberEnd),
                        Integer.parseInt(name.substring(numberEnd + 1, name.length() - CALL_RECORD_EXTENSION.length())),
                        file.getAbsolutePath()));
            } catch (NumberFormatException e) {
                // A time or type that is not a number only skips this file; the rest of the folder
                // is still read.
                Log.w(Utils.class.getSimpleName(), "Not a call record: " + name);
            }
        }
        // Second before first orders by time descending, so the newest recording comes first;
        // equal times keep the order listFiles gave.
        Collections.sort(callRecordsInfos, (first, second) -> Long.compare(second.getCallTime(), first.getCallTime()));
        return callRecordsInfos;
    }

    public boolean deleteCallRecord(String callRecordFile) {
        // Returns false when the file is missing or cannot be removed; the list only changes once
        // it is read again.
        return new File(callRecordFile).delete();
    }

    public void shareCallRecord(String callRecordFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/3gpp");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(callRecordFile)));
        // createChooser wraps this send intent as the EXTRA_INTENT of a chooser intent.
        context.startActivity(Intent.createChooser(intent, "Share call record"));
    }

    /** A .nomedia file in the storage folder keeps media apps from listing the recordings. */
    public void enableRecordedCallsPrivacy(boolean enable) throws IOException {
        File folder = getCallRecordsFolder();
        File noMedia = new File(folder, ".nomedia");
        if (enable) {
            // The folder is made first, since createNewFile fails without its parent.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Could not create " + folder);
            }
            // The return value is not checked, so an existing .nomedia file counts as success.
            noMedia.createNewFile();
        } else if (noMedia.exists() && !noMedia.delete()) {
            throw new IOException("Could not delete " + noMedia);
        }
    }

    /** The contact that has this number, or null where there are no contacts to ask. */
    public Cursor getPersonContactsInfo(String phonenumber) {
        // Encoding keeps characters such as + or # in the number from changing the lookup URI's
        // path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phonenumber));
        return context.getContentResolver().query(uri, new String[]{
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
    }

    /** The contact's id, or -1 when the cursor holds none. */
    public long getPersonId(Cursor cursor) {
        // Moves to the first row, so either getter may be called first on the same cursor; an
        // empty result gives -1.
        if (cursor == null || !cursor.moveToFirst()) {
            return -1;
        }
        return cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
    }

    public String getPersonDisplayName(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            // Null both for no cursor and for a number with no contact.
            return null;
        }
        return cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
    }

    /**
     * The full photo is the contact's display photo; the base 64 and thumbnail forms are both the
     * small photo kept in the contact's data.
     */
    public Uri getContactPhotoUri(long personId, PhotoType photoType) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
        if (photoType == PhotoType.PHOTO_TYPE_REAL_IMAGE) {
            return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        }
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /** The photo's stream, or null when the contact has no photo in that form. */
    public InputStream getContactAvator(Uri photoUri, String photoType) {
        try {
            // Any failure to open, such as no photo stored, is logged and returned as null rather
            // than thrown.
            return context.getContentResolver().openInputStream(photoUri);
        } catch (Exception e) {
            Log.d(Utils.class.getSimpleName(), "No " + photoType + " at " + photoUri);
            return null;
        }
    }

    public int getDisplayColor(int position) {
        // Wraps around the five colours: position 7 gives 7 % 5 = 2, the teal entry.
        return DISPLAY_COLORS[position % DISPLAY_COLORS.length];
    }

    public String formatTime(String pattern, long millis) {
        // A fresh formatter each call, in the device locale, so no formatter is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public String getFormattedDate(long millis) {
        return formatTime("EEE, dd MMM yyyy", millis);
    }

    /** The row shows callDate above the call, so the time of day is all that is added. */
    public String getCallTime(String callDate, long millis) {
        return formatTime("hh:mm a", millis);
    }

    public String calculateMediaLength(int millis) {
        // Minutes, then seconds within the minute: 65000 ms gives 65000 / 60000 = 1 and 65000 /
        // 1000 % 60 = 5, shown as 01:05.
        return String.format(Locale.getDefault(), "%02d:%02d", millis / 60000, millis / 1000 % 60);
    }
}
