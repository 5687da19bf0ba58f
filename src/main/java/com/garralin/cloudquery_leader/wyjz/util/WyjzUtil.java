/*
 * Static helpers for mission numbers, media limits, area labels, layer names and polygon drawing.
 * Mission numbers come from ylTbbh or tbbh depending on isMyCreate, and display forms keep only
 * the last two underscore segments of self-created numbers. Polygon checks test edge crossings
 * with Segments_Intersect while points are added and when the shape is closed. Colour helpers map
 * cbgz and a fill style to packed ints wrapped in Color. Only getLayerTypeNameByCode touches the
 * database, through WyjzDbManager.
 */
package com.garralin.cloudquery_leader.wyjz.util;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.add.P;
import com.garralin.cloudquery_leader.add.Segments_Intersect;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.bean.TaskAreaEntity;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Color;

import java.util.List;

public class WyjzUtil {

    /**
     * Self-created missions use ylTbbh and others use tbbh; a null mission gives null.
     */
    public static String getMissionBh(Mission mission){
        if (mission == null){
            return null;
        }
        if (mission.isMyCreate){
            return mission.ylTbbh;
        }
        return mission.tbbh;
    }

    public static String getMissionShowBh(Mission mission){
        if (mission == null){
            return null;
        }
        if (mission.isMyCreate){
            String ylTbbh = mission.ylTbbh;
            if (!TextUtils.isEmpty(ylTbbh)){
                String[] split = ylTbbh.split("_");
                if (split == null || split.length < 2){
                    return null;
                } else {
                    // Keeps the last two underscore segments: "x_y_z" becomes "y_z". A string with
                    // no underscore splits into one element and gives null.
                    return split[split.length - 2] + "_" + split[split.length - 1];
                }
            }
            return null;
        }
        return mission.tbbh;
    }

    /**
     * Same rule as the Mission overload but on a raw number. An empty string gives null when
     * isMyCreate is true and comes back unchanged otherwise.
     */
    public static String getMissionShowBh(String bh,boolean isMyCreate){
        if (bh == null){
            return null;
        }
        if (isMyCreate){
            if (!TextUtils.isEmpty(bh)){
                String[] split = bh.split("_");
                if (split == null || split.length < 2){
                    return null;
                } else {
                    return split[split.length - 2] + "_" + split[split.length - 1];
                }
            }
            return null;
        }
        return bh;
    }

    /**
     * When cbgz is 1, value 1 gives 6, value 2 keeps the default 9 through the empty branch, and
     * any other value gives 5. Every other cbgz gives 9.
     */
    public static int maxMediaNum(int cbgz, int value){
        int num = 9;
        if(cbgz == 1){
            if(value == 1){
                num = 6;
            } else if(value == 2){
            } else {
                num = 5;
            }
        }
        return num;
    }

    public static int getMaxIndex(List<MissionMedia> list){
        // Starting at 0 means an empty list returns 0 and negative indices never lower the result.
        int max = 0;
        for(MissionMedia medium : list){
            if(medium.index > max){
                max = medium.index;
            }
        }
        return max;
    }

    /**
     * Prefers the area name, then the area code, and returns "" when both are empty or the entity
     * is null.
     */
    public static String getAreaShowName(TaskAreaEntity areaEntity){
        if(areaEntity != null){
            if(!TextUtils.isEmpty(areaEntity.getAreaName())){
                return areaEntity.getAreaName();
            }else if(!TextUtils.isEmpty(areaEntity.getAreaCode())){
                return areaEntity.getAreaCode();
            }
        }
        return "";
    }

    public static String getLayerTypeNameByCode(Context context,String code){
        if(TextUtils.isEmpty(code)){
            return "";
        }
        StringBuffer refTaskName = new StringBuffer();
        StringBuffer taskName = new StringBuffer();
        //初始连接数据库
        if (WyjzDbManager.getInstance(context) != null && WyjzDbManager.getInstance(context).getTaskNameByCodeFromDb(new StringBuffer(code) , refTaskName, taskName)){
            return refTaskName.toString();
        }else{
            return "";
        }
    }

    /**
     * Tests the newest edge, formed by the last two points, against each earlier edge that does
     * not share a point with it, as points are added. Lists of two or fewer points pass.
     */
    public static boolean checkPolygonLegal(List<MapPos> posList){
        if (posList ==null || posList.size() <= 2){
            return true;
        }
        // The ++i inside the get advances the loop. For 5 points, j-3 is 2: i=0 tests edge 0-1
        // against 3-4, i=1 tests 1-2 against 3-4, and the loop stops at 2 because edge 2-3 touches
        // the last edge at point 3.
        for (int i = 0,j=posList.size() ;i < posList.size() && i!=(j-3);){
            P gp110 = new P( posList.get(i).getX()/1000000,posList.get(i).getY()/1000000 );
            P gp111 = new P(posList.get(++i).getX()/1000000,posList.get(i).getY()/1000000);
            P gp122 = new P(posList.get(j-2).getX()/1000000,posList.get(j-2).getY()/1000000);
            P gp123 = new P(posList.get(j-1).getX()/1000000,posList.get(j-1).getY()/1000000);
            Segments_Intersect zz = new Segments_Intersect( gp110, gp111, gp122, gp123 );
            if(zz.Segment_Intersect()){
                return false;
            }
        }
        return true;
    }

    /**
     * Tests the closing edge from the last point back to the first against the inner edges. Fewer
     * than three points fails here, the opposite of checkPolygonLegal.
     */
    public static boolean checkCompletePolygonLegal(List<MapPos> posList){
        if (posList ==null || posList.size() <= 2){
            return false;
        }
        // For 5 points, j-2 is 3: i=1 tests edge 1-2 and i=2 tests edge 2-3 against closing edge
        // 4-0. Edges 0-1 and 3-4 are never tested because each shares a point with the closing
        // edge. With 3 points the loop never runs and the result is true.
        for (int i = 1,j=posList.size() ;i < posList.size() && i!=(j-2);){
            P gp110 = new P( posList.get(0).getX()/1000000,posList.get(0).getY()/1000000 );
            P gp111 = new P(posList.get(j-1).getX()/1000000,posList.get(j-1).getY()/1000000);
            P gp122 = new P(posList.get(i).getX()/1000000,posList.get(i).getY()/1000000);
            P gp123 = new P(posList.get(++i).getX()/1000000,posList.get(i).getY()/1000000);
            Segments_Intersect zz = new Segments_Intersect( gp110, gp111, gp122, gp123 );
            if(zz.Segment_Intersect()){
                return false;
            }
        }
        return true;
    }

    /**
     * 多边形线颜色
     */
    public static  Color getPolygonStrokeColor(int cbgz){
        return new Color(getPolygonStrokeColorInt(cbgz));
    }

    public static int getPolygonStrokeColorInt(int cbgz){
        // cbgz 0 and 3 share one stroke colour; every other value, negatives included, gets the
        // default.
        switch (cbgz){
            case 0:
            case 3:
                return  -65536;
            default:
                return -13312;
        }
    }

    /**
     * 多边形 面颜色
     */
    public static  Color getPolygonFillColor(int cbgz, PolygonFillStyle polygonFillStyle){
        return new Color(getPolygonFillColorInt(cbgz,polygonFillStyle));
    }

    public static  int getPolygonFillColorInt(int cbgz, PolygonFillStyle polygonFillStyle){
        // Within each cbgz group, OPAQUE and TRANSLUCENT have their own values, and any other
        // style, null included, falls to the else value.
        switch (cbgz){
            case 0:
            case 3:
                if (polygonFillStyle == PolygonFillStyle.OPAQUE){
                    return -65536;
                }else if (polygonFillStyle == PolygonFillStyle.TRANSLUCENT){
                    return -1996554240 ;
                }else{
                    return 16711680;
                }
            default:
                if (polygonFillStyle == PolygonFillStyle.OPAQUE){
                    return -13312;
                }else if (polygonFillStyle == PolygonFillStyle.TRANSLUCENT){
                    return -1996502016;
                }else{
                    return 16763904;
                }
        }
    }
}
