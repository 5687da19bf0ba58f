/*
 * Estimates the ground footprint of a photo from the camera's position, height above ground,
 * azimuth, downward pitch and horizontal view angle. getPhotoRangePosList does the geometry in the
 * projected coordinates of PubDef.GeoPointToMapPosMec and returns the four corners of a square.
 * getPhotoRangePoints converts those corners to GeoPoints, and getPhotoRangePolygon converts them
 * to map positions and wraps them in a styled Polygon. All three return null unless the pitch is
 * below zero.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PhotoRangeCalculate {
    /**
     * Default horizontal view angle in degrees; the methods here take the angle as a parameter
     * rather than reading this value.
     */
    public static final int VIEW_OF_ANGEL = 77;//照片水平视角
    /**
     * 根据经纬度、视角角度 计算 照片范围点
     *
     * @param longitude：经度
     * @param latitude：纬度
     * @param azimuth：镜头朝向
     * @param viewOfAngel：拍摄镜头视角
     * @param poseAngle：镜头俯仰角
     */
    public static List<GeoPoint> getPhotoRangePoints(Projection projection, double viewHeight, double azimuth, double poseAngle,
                                                     double viewOfAngel, double longitude, double latitude, boolean skipPoints) {
        List<MapPos> posList = getPhotoRangePosList(projection, viewHeight, azimuth, poseAngle, viewOfAngel, longitude, latitude, skipPoints);
        if (posList == null) {
            return null;
        }

        List<GeoPoint> pointList = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            MapPos curPos = posList.get(i);
            pointList.add(PubDef.MapPosMecToGeoPoint(curPos));
        }

        return pointList;
    }

    public static Polygon getPhotoRangePolygon(Context context, Projection projection, double phoneToGroundHeight, double azimuthAngle,
                                               double poseAngle, double viewOfAngle, double longitude, double latitude, PolygonStyle style) {
        // Always requests the corners, so a non-null list holds four points and passes the size
        // check.
        List<MapPos> posList = getPhotoRangePosList(projection, phoneToGroundHeight, azimuthAngle, poseAngle, viewOfAngle, longitude, latitude, false);
        if (posList == null || posList.size() < 3) {
            return null;
        }

        MapPosVector mapPosVector = new MapPosVector();
        for (int i = 0; i < posList.size(); i++) {
            MapPos curPos = posList.get(i);
            // Each corner is converted from projected coordinates to a map position before the
            // polygon is built.
            curPos = PubDef.getPosOnMapFromMerc(curPos);
            mapPosVector.add(curPos);
        }

        return new Polygon(mapPosVector, style);
    }

    /**
     * The photo centre lies viewHeight / tan(|pitch|) from the camera along the azimuth. An
     * axis-aligned square with half-side viewHeight * tan(viewAngle / 2), not rotated to the
     * azimuth, is laid around it, with distances added directly to projected coordinates. Example:
     * height 1.5, pitch -45, azimuth 90 and angle 77 put the centre 1.5 east, with half-side 1.5 *
     * tan(38.5°) ≈ 1.19. With skipPoints true the list comes back empty rather than null.
     */
    public static List<MapPos> getPhotoRangePosList(Projection projection, double viewHeight, double azimuth, double poseAngle,
                                                    double viewOfAngel, double longitude, double latitude, boolean skipPoints) {
        //小于0的RU角,俯仰角以朝下为负值，朝上为正值，正对红线为0“
        if (poseAngle >= 0) {
            return null;
        }

        // GeoPoint takes integer microdegrees, so the cast truncates anything finer than 1e-6
        // degree.
        GeoPoint mapPositionInGeoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

        MapPos curMapPos = PubDef.GeoPointToMapPosMec(mapPositionInGeoPoint);

        //求出照片中心点在地面上的水平距离
        double centerXOnGround;
        // Straight down puts the centre directly under the camera; this case is handled directly
        // instead of dividing by tan(90°).
        if (poseAngle == -90) {
            centerXOnGround = 0;
        } else {
            centerXOnGround = viewHeight / Math.tan(Math.abs(Math.toRadians(poseAngle)));
        }

        //照片中心点
        double centerX = curMapPos.getX() + centerXOnGround * Math.sin(Math.toRadians(azimuth));
        double centerY = curMapPos.getY() + centerXOnGround * Math.cos(Math.toRadians(azimuth));
        MapPos centerPos = new MapPos(centerX, centerY);

        GeoPoint centerPosInGeoPoint = PubDef.MapPosMecToGeoPoint(centerPos);

        //需要先计算出来,相机高度在地面的宽度
        double sideLengthOnMap = Math.tan(Math.toRadians(viewOfAngel / 2)) * viewHeight;//长与边宽的一半

        //照片范围点
        List<MapPos> photoRangePoints = new ArrayList<>();
        if (!skipPoints) {
            //右上
            MapPos rightTopPoint = new MapPos(centerPos.getX() + sideLengthOnMap, centerPos.getY() + sideLengthOnMap);
            //右下
            MapPos rightBottomPoint = new MapPos(centerPos.getX() + sideLengthOnMap, centerPos.getY() - sideLengthOnMap);
            //左上
            MapPos leftTopPoint = new MapPos(centerPos.getX() - sideLengthOnMap, centerPos.getY() + sideLengthOnMap);
            //左下
            MapPos leftBottomPoint = new MapPos(centerPos.getX() - sideLengthOnMap, centerPos.getY() - sideLengthOnMap);

            //构造照片范围点集合，顺序构成多边形的点集
            photoRangePoints.add(leftTopPoint);//左上
            photoRangePoints.add(rightTopPoint);//右上
            photoRangePoints.add(rightBottomPoint);//右下
            photoRangePoints.add(leftBottomPoint);//左下
        }

        return photoRangePoints;
    }
}
