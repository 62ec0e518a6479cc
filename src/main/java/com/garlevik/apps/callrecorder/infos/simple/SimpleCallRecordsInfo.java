/*
 * Holds the three values Utils parses from a recording's file name; the fields are set once in the
 * constructor and only read after.
 */
package com.garlevik.apps.callrecorder.infos.simple;

/**
 * A recorded call as its file name tells it: when the call was recorded, the other party's
 * number, and the call type (1 made, 2 received, -1 unknown).
 */
public class SimpleCallRecordsInfo {

    private long callTime;
    private String phonenumber;
    /**
     * Keeps whatever integer the name held, not only 1, 2 or -1.
     */
    private int callType;

    public SimpleCallRecordsInfo(long callTime, String phonenumber, int callType) {
        this.callTime = callTime;
        this.phonenumber = phonenumber;
        this.callType = callType;
    }

    public long getCallTime() {
        return callTime;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public int getCallType() {
        return callType;
    }
}
