/*
 * Lists the call records and opens the detail screen for a tapped one. On every resume,
 * populateCallRecords reloads both record lists from getUtils and sets a fresh adapter over the
 * simple list, so changes such as a deletion in ActivityCallInfos show on return. A tap sends the
 * tapped position and the whole advanced list to ActivityCallInfos, which reads the entry at that
 * position.
 */
package com.garlevik.apps.callrecorder.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.adapter.CallRecordsAdapter;
import com.garlevik.apps.callrecorder.infos.advanced.AdvancedCallRecordsInfo;
import com.garlevik.apps.callrecorder.infos.simple.SimpleCallRecordsInfo;
import com.garlevik.apps.callrecorder.utililties.activities.ActivityWrapper;

import java.util.ArrayList;
import java.util.List;

public class ActivityCallRecords extends ActivityWrapper implements AdapterView.OnItemClickListener
{

	private ListView lvCallRecords;
	
	/**
	 * Kept beside the displayed simple list only to be passed on a tap; its order must match the
	 * simple list, since one adapter position indexes both.
	 */
	private ArrayList<AdvancedCallRecordsInfo> mAdvancedCallRecordsInfos;
	private List<SimpleCallRecordsInfo> mSimpleCallRecordsInfos;
	
	@Override
	protected void onCreateActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_call_records);
		setLauncherActivity(true);
		
		initChildViews();
		
	}

	@Override
	protected void onResumeActivity()
	{
		// Reloading here rather than in onCreateActivity keeps the list current after returning
		// from the detail screen.
		populateCallRecords();
	}

	@Override
	protected void onPauseActivity()
	{
		
		
	}

	@Override
	protected void onDestroyActivity()
	{
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			
			getUtils().startActivity(ActivityPreferences.class);
			
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void initChildViews()
	{
		lvCallRecords = findViewById(R.id.fragment_call_records_listView_calls);
		lvCallRecords.setOnItemClickListener(this);
	}
	
	private void populateCallRecords()
	{
		mAdvancedCallRecordsInfos = getUtils().getAdvancedCallRecordsInfo();
		mSimpleCallRecordsInfos = getUtils().getSimpleCallRecordsInfo();

		lvCallRecords.setAdapter(new CallRecordsAdapter(this, R.layout.list_call_records, mSimpleCallRecordsInfos));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (parent == lvCallRecords)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("call_record_index", position);
			// These keys must match the ones read in ActivityCallInfos.getIntentData.
			bundle.putParcelableArrayList("call_record", mAdvancedCallRecordsInfos);
			getUtils().startActivity(ActivityCallInfos.class, bundle);
			
	
		}
		
	}
}
