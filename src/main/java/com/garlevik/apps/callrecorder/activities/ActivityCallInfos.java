/*
 * Shows one recorded call and plays its audio. onCreateActivity must run initChildViews,
 * getIntentData and initMediaPlayer in that order. The views must exist before getIntentData fills
 * them, and getIntentData creates the first MediaPlayer, which initMediaPlayer then releases and
 * replaces with a prepared one. Playback state lives in mediaPlayer plus the playing, paused and
 * currentPosition fields. playCall and pauseMediaPlayer change that state, while onEverySecond and
 * updateTime only read it to move the seek bar and the time label. The menu deletes or shares the
 * record file at callRecordIndex in the list passed by ActivityCallRecords.
 */
package com.garlevik.apps.callrecorder.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.consts.phototype.PhotoType;
import com.garlevik.apps.callrecorder.infos.advanced.AdvancedCallRecordsInfo;
import com.garlevik.apps.callrecorder.utililties.activities.ActivityWrapper;
import com.garlevik.apps.callrecorder.views.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ActivityCallInfos extends ActivityWrapper implements View.OnClickListener, MediaPlayer.OnPreparedListener
{
	private ImageView mCallType;
	private CircleImageView mContactAvatar;
	private ImageView mCallContact;

	private RelativeLayout mContactInfo;
	private TextView mContactName;
	private TextView mContactPhone;
	private TextView mCallTime;
	private TextView mCallDuration;

	private String mPhonenumber;
	private TextView mMediaTime;

	/**
	 * The full list passed in the intent; only the entry at callRecordIndex is used.
	 */
	private ArrayList<AdvancedCallRecordsInfo> advancedCallRecordsInfos;
	private int callRecordIndex;

	private ImageView mPlayCall;
	private SeekBar mSeekBarPlayer;

	private MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds, refreshed on each updateTime call.
	 */
	private int current = 0;
	/**
	 * Cleared in onDestroyActivity so that a pending onEverySecond does nothing once the player is
	 * released.
	 */
	private boolean running = true;
	/**
	 * Length of the recording in milliseconds, set in onPrepared; it stays 0 until then, which is
	 * why updateTime guards its percentage division.
	 */
	private int duration = 0;
	/**
	 * Only user drags seek the player. The setProgress call in onEverySecond also fires this
	 * callback with fromUser false, so the check keeps the ticker from seeking the player back.
	 * Progress is in milliseconds because onPrepared sets the bar's max to the duration.
	 */
	SeekBar.OnSeekBarChangeListener seekChangeListsner = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				mediaPlayer.seekTo(progress);
				updateTime();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	};
	// Re-posts itself every second while playing to update the seek bar and time

	private Runnable onEverySecond = new Runnable()
	{
		public void run()
		{
			if (running)
			{
				if (mSeekBarPlayer != null)
				{
					mSeekBarPlayer.setProgress(mediaPlayer.getCurrentPosition());
				}

				// Re-posting only while playing means the ticker stops by itself after a pause or
				// when the track ends; playCall posts it again on each start.
				if (mediaPlayer.isPlaying())
				{
					mSeekBarPlayer.postDelayed(onEverySecond, 1000);
					updateTime();
				}

			}
		}
	};

	/**
	 * Own play/pause flags, set by playCall and pauseMediaPlayer; currentPosition holds the
	 * millisecond position saved at pause so that a resume can seek back to it.
	 */
	private boolean playing = false;
	private boolean paused = false;
	private int currentPosition = 0;

	@Override
	protected void onCreateActivity(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_call_infos);
		initChildViews();
		getIntentData();
		initMediaPlayer();

		setLauncherActivity(false);
	}

	@Override
	protected void onResumeActivity()
	{

	}

	@Override
	protected void onPauseActivity()
	{

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_call_record_infos, menu);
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
		if (id == R.id.action_delete_call_record)
		{
			// On success the activity finishes, and ActivityCallRecords reloads its list in
			// onResumeActivity, so the deleted record is gone there.
			if (getUtils().deleteCallRecord(advancedCallRecordsInfos.get(callRecordIndex).getCallRecordFile()))
			{
				getUtils().toast("Call record deleted");
				
				
				finish();
			}
			else
			{
				getUtils().toast("Could not delete call record");
			}
			return true;
		}
		else if (id == R.id.action_share_call_record)
		{
			getUtils().shareCallRecord(advancedCallRecordsInfos.get(callRecordIndex).getCallRecordFile());
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroyActivity()
	{
		// Stops onEverySecond, which would otherwise read the released player.
		running = false;
		if (mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
	}

	public void getIntentData()
	{

		Bundle bundle = getIntent().getExtras();
		// Both extras come from ActivityCallRecords.onItemClick; the index is the tapped list
		// position, used as an index into this list.
		callRecordIndex = bundle.getInt("call_record_index");
		advancedCallRecordsInfos = bundle.getParcelableArrayList("call_record");

		mPhonenumber = advancedCallRecordsInfos.get(callRecordIndex).getPhonenumber();
		mContactPhone.setText(mPhonenumber);

		int callType = advancedCallRecordsInfos.get(callRecordIndex).getCallType();

		// Any call type other than 1 (made) or 2 (received), including -1, keeps this error
		// indicator.
		int imageCallType = R.drawable.indicator_input_error;

		if (callType == 1)
		{
			imageCallType = R.drawable.ic_call_made_black_24dp;
		}

		if (callType == 2)
		{
			imageCallType = R.drawable.ic_call_received_black_24dp;
		}

		if (callType == -1)
		{
			imageCallType = R.drawable.indicator_input_error;
		}

		mCallType.setImageResource(imageCallType);

		// The avatar lookup tries three photo types in turn (real image, then base 64, then
		// thumbnail) and decodes the first stream that is not null; all three use the person id
		// from this one cursor.
		Cursor displayPhotoCursor = getUtils().getPersonContactsInfo(mPhonenumber);

		Uri contactAvatorUri = getUtils().getContactPhotoUri(getUtils().getPersonId(displayPhotoCursor), PhotoType.PHOTO_TYPE_REAL_IMAGE);
		InputStream contactAvatorInputStream = getUtils().getContactAvator(contactAvatorUri, "display photo");

		if (contactAvatorInputStream == null)
		{
			contactAvatorUri = getUtils().getContactPhotoUri(getUtils().getPersonId(displayPhotoCursor), PhotoType.PHOTO_TYPE_BASE64);
			contactAvatorInputStream = getUtils().getContactAvator(contactAvatorUri, "base 64");
		}

		if (contactAvatorInputStream == null)
		{
			contactAvatorUri = getUtils().getContactPhotoUri(getUtils().getPersonId(displayPhotoCursor), PhotoType.PHOTO_TYPE_THUMBNAIL);
			contactAvatorInputStream = getUtils().getContactAvator(contactAvatorUri, "thumbnail");
		}

		if (contactAvatorInputStream != null)
		{
			Bitmap contactAvator = BitmapFactory.decodeStream(contactAvatorInputStream);
			mContactAvatar.setImageBitmap(contactAvator);
			try
			{
				// Closed only after decodeStream has read it.
				contactAvatorInputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// With no photo, getDisplayColor picks the header color from the record index alone,
			// not from the contact.
			int displayColor = getResources().getColor(getUtils().getDisplayColor(callRecordIndex));
			mContactInfo.setBackgroundColor(displayColor);

			Drawable drawable = getResources().getDrawable(R.drawable.placeholder);
			mContactAvatar.setImageDrawable(drawable);
			mContactName.setTextColor(Color.WHITE);
		}

		String personName = getUtils().getPersonDisplayName(displayPhotoCursor);
		mContactName.setText(personName);
		// This runs in both branches, so the name ends up in the primary color even after the
		// white set in the no-photo branch.
		mContactName.setTextColor(getResources().getColor(R.color.primary));

		

		String callTime = getUtils().formatTime("EEE hh:mm a ", advancedCallRecordsInfos.get(callRecordIndex).getCallTime());
		mCallTime.setText(callTime);

		// initMediaPlayer calls release on this player right away and builds the prepared one, so
		// that release call needs this instance to exist.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);

	}

	private void initChildViews()
	{

		mCallType = findViewById(R.id.fragment_call_infos_imageView_call_type);

		mContactAvatar = findViewById(R.id.fragment_call_infos_imageView_caller_avatar);

		mCallContact = findViewById(R.id.fragment_call_infos_imageView_make_call);
		mCallContact.setOnClickListener(this);

		mContactInfo = findViewById(R.id.fragment_call_infos_relativeLayout_caller_info);

		mContactName = findViewById(R.id.fragment_call_infos_textView_caller_name);
		mCallTime = findViewById(R.id.fragment_call_infos_textView_call_time);
		mCallDuration = findViewById(R.id.fragment_call_infos_textView_call_duration);
		mContactPhone = findViewById(R.id.fragment_call_infos_textView_extra_phonenumber);

		// The player views are found here so that mPlayCall and mSeekBarPlayer exist before
		// initMediaPlayer may disable them.
		initMediaPlayerViews();
	}

	@Override
	public void onClick(View v)
	{
		if (v == mCallContact)
		{
			makeCall();
		}
		if (v == mPlayCall)
		{
			playCall();
		}

	}

	private void makeCall()
	{
		final Pattern phonePattern = Patterns.PHONE;
		if (phonePattern.matcher(mPhonenumber).matches())
		{
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhonenumber)));
		}
		else
		{
			getUtils().toast("Oops! Invalid Phonenumber!");
		}

	}

	private void initMediaPlayerViews()
	{
		mPlayCall = findViewById(R.id.fragment_call_infos_imageView_play_call);
		mPlayCall.setOnClickListener(this);
		mMediaTime = findViewById(R.id.mediaTime);

		mSeekBarPlayer = findViewById(R.id.progress_bar);
		mSeekBarPlayer.setOnSeekBarChangeListener(seekChangeListsner);
	}

	private void initMediaPlayer()
	{
		try
		{
			// Resets the flags and saved position before rebuilding the player, so playCall starts
			// from a clean state.
			setPlaying(false);
			setPaused(false);
			setCurrentPosition(0);

			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(advancedCallRecordsInfos.get(callRecordIndex).getCallRecordFile());
			mediaPlayer.setOnPreparedListener(this);
			// prepare() blocks until the file is ready or throws IOException; the
			// OnPreparedListener is set before it.
			mediaPlayer.prepare();

		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e(ActivityCallInfos.class.getSimpleName().toUpperCase(), e.toString());
			// The player is not prepared, so neither play nor seek may reach it.
			mPlayCall.setEnabled(false);
			mSeekBarPlayer.setEnabled(false);
		}
	}

	private void playCall()
	{
		// Three cases. If the player is running, pause it and show the play icon. If the paused
		// flag is set, seek back to the saved position and start. Otherwise, start from where the
		// player stands. Each start posts onEverySecond again, because the ticker stops itself
		// whenever playback stops.
		if (mediaPlayer.isPlaying())
		{
			Drawable drawable = getResources().getDrawable(android.R.drawable.ic_media_play);
			mPlayCall.setImageDrawable(drawable);

			pauseMediaPlayer();
		}
		else if (isPaused())
		{
			Drawable drawable = getResources().getDrawable(android.R.drawable.ic_media_pause);
			mPlayCall.setImageDrawable(drawable);

			mediaPlayer.seekTo(getCurrentPosition());
			mediaPlayer.start();
			mSeekBarPlayer.postDelayed(onEverySecond, 1000);
		}
		else if (!(isPlaying() && isPaused()))
		{
			Drawable drawable = getResources().getDrawable(android.R.drawable.ic_media_pause);
			mPlayCall.setImageDrawable(drawable);

			mediaPlayer.start();
			mSeekBarPlayer.postDelayed(onEverySecond, 1000);

			setPlaying(true);
			setPaused(false);
		}

	}

	private void updateTime()
	{
		current = mediaPlayer.getCurrentPosition();
		System.out.println("duration - " + duration + " current- " + current);
		// Splits milliseconds into clock parts. For example, duration 125000 gives 2 minutes 5
		// seconds and current 61000 gives 1 minute 1 second, shown as "01:01 / 02:05". Hours are
		// taken modulo 24.
		int dseconds = duration / 1000 % 60;
		int dminutes = duration / (1000 * 60) % 60;
		int dhours = duration / (1000 * 60 * 60) % 24;

		int seconds = current / 1000 % 60;
		int minutes = current / (1000 * 60) % 60;
		int hours = current / (1000 * 60 * 60) % 24;

		// The short mm:ss form is used only while the total length is under one hour; from 3600000
		// ms on, both times get an hours field.
		if (dhours == 0)
		{
			mMediaTime.setText(String.format("%02d:%02d / %02d:%02d", minutes, seconds, dminutes, dseconds));
		}
		else
		{
			mMediaTime.setText(String.format("%02d:%02d:%02d / %02d:%02d:%02d", hours, minutes, seconds, dhours, dminutes, dseconds));
		}

		try
		{
			Log.d("Value: ", String.valueOf(duration > 0 ? (current * 100) / duration : 0));
			// The icon follows the player's own isPlaying state rather than the playing flag, for
			// example after a user seek while paused.
			if (!mediaPlayer.isPlaying())
			{
				Drawable drawable = getResources().getDrawable(android.R.drawable.ic_media_play);
				mPlayCall.setImageDrawable(drawable);

				return;
			}
			Drawable drawable = getResources().getDrawable(android.R.drawable.ic_media_pause);
			mPlayCall.setImageDrawable(drawable);

		}
		catch (Exception ex)
		{
			Log.e(ActivityCallInfos.class.getSimpleName().toUpperCase(), ex.toString());
		}
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
		// Called once preparation is done. The seek bar range is set to the duration in
		// milliseconds, so progress and seekTo share units. The ticker posted here updates the bar
		// once and then stops, since nothing is playing yet.
		duration = mediaPlayer.getDuration();
		mSeekBarPlayer.setMax(duration);
		mSeekBarPlayer.postDelayed(onEverySecond, 1000);
		mCallDuration.setText(getUtils().calculateMediaLength(duration));
	}

	private void pauseMediaPlayer()
	{

		if (mediaPlayer.isPlaying())
		{
			// The position is saved before pausing so that the paused branch of playCall can seek
			// back to it.
			setCurrentPosition(mediaPlayer.getCurrentPosition());
			mediaPlayer.pause();
			setPaused(true);
			setPlaying(false);
		}
	}

	public int getCurrentPosition()
	{
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition)
	{
		this.currentPosition = currentPosition;
	}

	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}

	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public boolean isPaused()
	{
		return paused;
	}
}
