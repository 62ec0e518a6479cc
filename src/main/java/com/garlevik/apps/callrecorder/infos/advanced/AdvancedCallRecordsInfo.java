/*
 * Adds the recording's absolute path to a parsed call record and flattens all four values into a
 * Parcel, so a list of them can travel in an Intent; CREATOR rebuilds an equal object on the other
 * side.
 */
package com.garlevik.apps.callrecorder.infos.advanced;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlevik.apps.callrecorder.infos.simple.SimpleCallRecordsInfo;

/**
 * A recorded call with the path of its file. Parcelable, so the list can be handed to
 * ActivityCallInfos in an intent.
 */
public class AdvancedCallRecordsInfo extends SimpleCallRecordsInfo implements Parcelable {

    private String callRecordFile;

    public AdvancedCallRecordsInfo(long callTime, String phonenumber, int callType, String callRecordFile) {
        super(callTime, phonenumber, callType);
        this.callRecordFile = callRecordFile;
    }

    public String getCallRecordFile() {
        return callRecordFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in createFromParcel: long, string, int,
        // string. Swapping two would read wrong values or fail.
        dest.writeLong(getCallTime());
        dest.writeString(getPhonenumber());
        dest.writeInt(getCallType());
        dest.writeString(getCallRecordFile());
    }

    /**
     * Android finds this factory by the field name CREATOR, so it must stay public, static and so
     * named.
     */
    public static final Creator<AdvancedCallRecordsInfo> CREATOR = new Creator<AdvancedCallRecordsInfo>() {
        @Override
        public AdvancedCallRecordsInfo createFromParcel(Parcel source) {
            return new AdvancedCallRecordsInfo(source.readLong(), source.readString(),
                    source.readInt(), source.readString());
        }

        @Override
        public AdvancedCallRecordsInfo[] newArray(int size) {
            return new AdvancedCallRecordsInfo[size];
        }
    };
}
