/*
 * Holds a reply of four values (end user id, message id, result code and device check result) and
 * carries it through an Android Parcel. writeToParcel writes the fields in the order result,
 * msisdn, msgId, devCheckResult, and the Parcel constructor reads them back in that same order, so
 * the two must always change together. CREATOR is the hook the platform uses to rebuild instances
 * and arrays from a Parcel.
 */
package com.cmcc.gbaserver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GbaResponse implements Parcelable {

    /**
     * End User ID
     */
    private String msisdn;

    /**
     * Message ID.
     */
    private String msgId;

    /**
     * Result code.
     */
    private int result;

    /**
     * Device check result.
     */
    private int devCheckResult;

    public GbaResponse() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping any two reads would put values
     * into the wrong fields.
     */
    protected GbaResponse(Parcel in) {
        result = in.readInt();
        msisdn = in.readString();
        msgId = in.readString();
        devCheckResult = in.readInt();
    }

    @Override
    public String toString() {

        return "GbaResponse{" + "msisdn='" + msisdn + '\'' + ", msgId='" + msgId + '\'' + ", result='" + result
                + '\'' + ", devCheckResult='" + devCheckResult + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(msisdn);
        dest.writeString(msgId);
        dest.writeInt(devCheckResult);
    }

    public static final Creator<GbaResponse> CREATOR = new Creator<GbaResponse>() {
        @Override
        public GbaResponse createFromParcel(Parcel in) {
            return new GbaResponse(in);
        }

        @Override
        public GbaResponse[] newArray(int size) {
            return new GbaResponse[size];
        }
    };
}
