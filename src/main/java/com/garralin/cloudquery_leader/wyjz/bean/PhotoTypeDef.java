/*
 * Codes for the three photo kinds and a lookup to their Chinese labels.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public class PhotoTypeDef {
    public static final int PHOTO_FAR = 1;
    public static final int PHOTO_NEAR = 2;
    public static final int PHOTO_FEATURE = 3;

    /**
     * Returns an empty string, not null, for any code other than 1 to 3.
     */
    public static final String photoTypeCodeToStr(int code){
        String typeStr = "";
        switch (code){
            case PHOTO_FAR:
                typeStr = "远景";
                break;
            case PHOTO_NEAR:
                typeStr = "局部近景";
                break;
            case PHOTO_FEATURE:
                typeStr = "利用特征";
                break;
        }
        return typeStr;
    }
}
