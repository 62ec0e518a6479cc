/*
 * Lets the user browse external storage one directory level at a time and save the directory on
 * screen as the custom storage path. init lists the external storage root into sFolders and binds
 * it to the list through a new adapter. getFolders both returns the sorted, visible subdirectory
 * names and records the listed directory as the current path, so every listing also moves the
 * current position. Tapping a row descends into that folder, and onResumeActivity relists the
 * current one. Choose stores the path label's text in the preferences, and a click on either
 * button closes the screen.
 */
package com.garlevik.apps.callrecorder.activities;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.utililties.activities.ActivityWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ActivityFolderChooser extends ActivityWrapper implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Names behind the rows of the current adapter; onItemClick indexes it by row position, so it
     * must be replaced together with the adapter.
     */
    String[] sFolders;
    ListView lvFolderList;
    TextView tvCurrentDir;
    Button btChooseDir, btCancel;
    private String currentFolderPath;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dir_chooser);
        init();
        setLauncherActivity(false);
    }
    @Override
    protected void onResumeActivity() {
        // Re-reads the folder shown, and rebuilds the adapter so that rows and sFolders agree.
        sFolders = getFolders(getCurrentFolderPath());
        lvFolderList.setAdapter(new FolderChooserAdapter());
    }
    @Override
    protected void onPauseActivity() { }
    @Override
    protected void onDestroyActivity() { }

    private void init() {
        lvFolderList = findViewById(R.id.dir_chooser_listView_folders);
        lvFolderList.setOnItemClickListener(this);
        sFolders = getFolders(Environment.getExternalStorageDirectory().getAbsolutePath());
        lvFolderList.setAdapter(new FolderChooserAdapter());
        tvCurrentDir = findViewById(R.id.dir_chooser_textView_current_url);
        tvCurrentDir.setText(getCurrentFolderPath());
        btChooseDir = findViewById(R.id.dir_chooser_button_choose);
        btChooseDir.setOnClickListener(this);
        btCancel = findViewById(R.id.dir_chooser_button_cancel);
        btCancel.setOnClickListener(this);
    }

    /**
     * Keeps each entry of dir that is a directory and not hidden, then sorts the names in
     * case-sensitive String order, so "Zoo" comes before "alarms". It also makes dir the current
     * path, even when the listing is empty or unreadable.
     */
    private String[] getFolders(String dir) {
        File folder = new File(dir);
        String[] foundFolders;
        ArrayList<String> mFolderProps = new ArrayList<>();
        String[] folders = folder.list();
        // Unreadable directories yield no listing
        if(folders == null) {
            folders = new String[0];
        }

        for(String mFolder : folders) {
            File curFile = new File(dir + "/" + mFolder);
            if(curFile.isDirectory()) {
                if(!curFile.isHidden()) {
                    mFolderProps.add(mFolder);
                }
            }
        }
        foundFolders = new String[mFolderProps.size()];
        int x = 0;
        for(String s : mFolderProps) {
            foundFolders[x] = s;
            x++;
        }
        Arrays.sort(foundFolders);
        setCurrentFolderPath(dir);
        return foundFolders;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Joined by plain concatenation, e.g. "/storage/emulated/0" + "/" + "Music".
        String selectedDir = getCurrentFolderPath() + "/" + sFolders[position];
        // isDirectory shows a toast and the view stays put when the entry is no longer a
        // directory.
        if(isDirectory(selectedDir) ) {
            sFolders =  getFolders(selectedDir);
            lvFolderList.setAdapter(null);
            lvFolderList.setAdapter(new FolderChooserAdapter());
            // Choose reads this label rather than currentFolderPath, so the label must follow each
            // move.
            tvCurrentDir.setText(getCurrentFolderPath());
        }

    }

    private boolean isDirectory(String selectedDir) {
        boolean isDir = false;
        File file = new File(selectedDir);
        if(file.isDirectory()) {
            isDir = true;
        } else {
            Toast.makeText(getApplicationContext(),
                    "The selected item is not a directory", Toast.LENGTH_SHORT).show();
        }
        return isDir;
    }

    /**
     * Wraps whatever array sFolders holds at construction; assigning a new array to the field
     * later does not reach an existing adapter, which is why each listing builds a new one.
     */
    class FolderChooserAdapter extends ArrayAdapter<String> {
        public FolderChooserAdapter() {
            super(ActivityFolderChooser.this, android.R.layout.simple_list_item_1, sFolders);
        }
    }

    private String getCurrentFolderPath() {
        return currentFolderPath;
    }

    /**
     * Logs every change under the tag CURRENT_DIR.
     */
    void setCurrentFolderPath(String currentFolderPath) {
        this.currentFolderPath = currentFolderPath;
        Log.i("CURRENT_DIR", currentFolderPath);
    }

    @Override
    public void onClick(View v) {
        if(v == btCancel) {
        }

        if(v == btChooseDir) {
            // The label holds the path last set by init or onItemClick.
            getUtils().getPrefsManager().setCustomStoragePath(tvCurrentDir.getText().toString());
        }

        // Runs for any click, so Cancel closes the screen without saving anything.
        finish();
    }
}
