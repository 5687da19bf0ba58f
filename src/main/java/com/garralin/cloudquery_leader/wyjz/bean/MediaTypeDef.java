package com.garralin.cloudquery_leader.wyjz.bean;

public class MediaTypeDef {
    public static final int MEDIA_PHOTO = 1;
    public static final int MEDIA_VIDEO = 2;

    /**
     * An unknown code gives an empty string, the same as PhotoTypeDef.
     */
    public static final String mediaTypeCodeToStr(int code){
        String typeStr = "";
        switch (code){
            case MEDIA_PHOTO:
                typeStr = "照片";
                break;
            case MEDIA_VIDEO:
                typeStr = "视频";
                break;
        }
        return typeStr;
    }
}
