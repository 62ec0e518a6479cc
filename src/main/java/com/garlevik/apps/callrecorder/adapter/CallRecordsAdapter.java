/*
 * Binds a list of call records to list rows, each showing a date, the contact's name or the
 * number, a time, a direction icon and an avatar. getView inflates the row layout only when no
 * recycled view is passed in and keeps a Holder in the view's tag. Holder.createView then fills
 * the row for the given position. The list is kept by reference, so getCount reports its size at
 * the moment of asking. For each bind a contacts cursor is looked up by phone number, used for
 * both the name and the photo, and closed once the photo has been chosen.
 */
package com.garlevik.apps.callrecorder.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevik.apps.callrecorder.R;
import com.garlevik.apps.callrecorder.consts.phototype.PhotoType;
import com.garlevik.apps.callrecorder.infos.simple.SimpleCallRecordsInfo;
import com.garlevik.apps.callrecorder.utililties.utils.Utils;
import com.garlevik.apps.callrecorder.views.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CallRecordsAdapter extends BaseAdapter {

    private Context context;
    private int layout;
    private List<SimpleCallRecordsInfo> mSimpleCallRecordsInfos;
    private Utils utils;
    
    /**
     * The Utils helper is built once here from the given context and shared by every row bind.
     */
    public CallRecordsAdapter(Context context, int layout, List<SimpleCallRecordsInfo> mSimpleCallRecordsInfos) {
        this.context = context;
        this.layout = layout;
        this.mSimpleCallRecordsInfos = mSimpleCallRecordsInfos;
        utils = new Utils(getContext());
    }

    public Context getContext() {
        return context;
    }

    public int getLayout() {
        return layout;
    }

    public List<SimpleCallRecordsInfo> getCallRecordsInfos() {
        return mSimpleCallRecordsInfos;
    }

    public Utils getUtils() {
        return utils;
    }

    @Override
    public int getCount() {
        return getCallRecordsInfos().size();
    }

    /**
     * Returns the position as an Integer, not the record; callers must index getCallRecordsInfos
     * themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mCallRecordsView = convertView;
        Holder holder;

        // Only a fresh inflation gets a new Holder; recycled views already carry theirs in the
        // tag, so later binds skip the findViewById lookups.
        if(mCallRecordsView == null) {
            LayoutInflater layoutInflater =
                    (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCallRecordsView = layoutInflater.inflate(getLayout(), parent, false);
            holder = new Holder(mCallRecordsView);
            mCallRecordsView.setTag(holder);
        }

        // Read from the tag for new and recycled views alike.
        holder = (Holder) mCallRecordsView.getTag();
        holder.createView(position);

        return mCallRecordsView;
    }

    private class Holder {

        private TextView mCaller, mCallDate, mCallTime;
        private CircleImageView mCallAvatar;
        private ImageView mCallType;
        private CheckBox mSelectedCall;

        public Holder(View mCallRecordsView) {
            mCallDate = mCallRecordsView
                    .findViewById(R.id.list_call_records_textView_call_date);
            mCaller = mCallRecordsView
                    .findViewById(R.id.list_call_records_textView_caller);
            mCallTime = mCallRecordsView
                    .findViewById(R.id.list_call_records_textView_call_time);
            mCallAvatar = mCallRecordsView
                    .findViewById(R.id.list_call_records_circleImageView_caller_avatar);
            mCallType = mCallRecordsView
                    .findViewById(R.id.list_call_records_imageView_call_type);
        }

        /**
         * Sets each row field again for the given position, since a recycled row still shows the
         * previous record.
         */
        public void createView(int position) {

            //Setting call date
            long callTimeMillis = getCallRecordsInfos().get(position).getCallTime();
                // This string also serves as the key for hiding repeated dates below.
                String callDate = getUtils().getFormattedDate(callTimeMillis);
                mCallDate.setText(callDate);

            //Set caller info
            String mPhonenumber = getCallRecordsInfos().get(position).getPhonenumber();
            Cursor contactsCursor = getUtils().getPersonContactsInfo(mPhonenumber);
            String displayName;
            String personName = getUtils().getPersonDisplayName(contactsCursor);
            // Falls back to the raw phone number when no contact name is found.
            if(personName == null) {
                displayName = mPhonenumber;
            } else {
                displayName = personName;
            }
                mCaller.setText(displayName);

            //Set call time
            String callTime = getUtils().getCallTime(callDate, callTimeMillis);
                mCallTime.setText(callTime);

            //Hiding call date for same day calls
            if(position > 0) {
                callTimeMillis = getCallRecordsInfos().get(position - 1).getCallTime();
                String previousCallDate = getUtils().getFormattedDate(callTimeMillis);
                if(previousCallDate.equals(callDate)) {
                    mCallDate.setVisibility(View.GONE);
                } else {
                    mCallDate.setVisibility(View.VISIBLE);
                }
            } else {
                mCallDate.setVisibility(View.VISIBLE);
            }

            //Setting call type
            int callType = getCallRecordsInfos().get(position).getCallType();
            if(callType == -1) {
                mCallType.setImageResource(R.drawable.indicator_input_error);
            }

            if(callType == 2) {
                mCallType.setImageResource(R.drawable.ic_call_received_black_24dp);
            }

            if(callType == 1) {
                mCallType.setImageResource(R.drawable.ic_call_made_black_24dp);
            }

            //Setting call avatar

            if(contactsCursor != null) {

                Uri contactAvatarUri;
                InputStream contactAvatorStream;

                // Photo sources are tried in order: real image, then base 64, then thumbnail, each
                // only when the previous attempt returned no stream.
                contactAvatarUri = getUtils()
                        .getContactPhotoUri(getUtils()
                                .getPersonId(contactsCursor), PhotoType.PHOTO_TYPE_REAL_IMAGE);

                contactAvatorStream = getUtils()
                        .getContactAvator(contactAvatarUri, "display photo");

                if(contactAvatorStream == null) {
                    contactAvatarUri = getUtils()
                            .getContactPhotoUri(getUtils()
                                    .getPersonId(contactsCursor), PhotoType.PHOTO_TYPE_BASE64);
                    contactAvatorStream = getUtils()
                            .getContactAvator(contactAvatarUri, "base 64");
                                    }

                if(contactAvatorStream == null) {
                    contactAvatarUri = getUtils()
                            .getContactPhotoUri(getUtils()
                                    .getPersonId(contactsCursor), PhotoType.PHOTO_TYPE_THUMBNAIL);
                    contactAvatorStream = getUtils()
                            .getContactAvator(contactAvatarUri, "thumbnail");
                }

                // Closed here, after its last use by getPersonId; nothing later in the bind may
                // read it.
                if(contactsCursor != null) {
                    contactsCursor.close();
                }
                if(contactAvatorStream != null) {
                    // The stream only serves to check that a photo exists; the image view loads
                    // from the URI itself. A recycled row may still hold the placeholder's tint.
                    mCallAvatar.clearColorFilter();
                    mCallAvatar.setImageURI(contactAvatarUri);
                    try {
                        contactAvatorStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // LightingColorFilter(0, color) multiplies every channel by zero and adds the
                    // color, so the placeholder becomes a solid shape of that color with its alpha
                    // kept. The color comes from the position, so a given position always gets the
                    // same tint.
                    int color = getContext().getResources().getColor(getDisplayColor(position));
                    ColorFilter colorFilter = new LightingColorFilter(0, color);
                    mCallAvatar.setColorFilter(colorFilter);
                    mCallAvatar.setImageDrawable(getContext()
                            .getResources().getDrawable(R.drawable.placeholder));

                }

            }

        }

        /**
         * Delegates to Utils, and the result is used as a color resource id.
         */
        private int getDisplayColor(int position) {
            return getUtils().getDisplayColor(position);
        }
    }
}
