/*
 * Draws the outline of a polygon given as WKT text, stretched to fill the view's padded area, and
 * can save the rendered view as a JPEG. setWkt parses the text into a geometry, records its
 * bounding box and spans, and creates an empty path. onMeasure maps each polygon vertex to pixels
 * and builds the path. onDraw paints a white background and the stroke, then writes the drawing
 * cache to mSavePath if one is set. So setWkt must run before measuring, and the save path must be
 * set before drawing.
 */
package com.garralin.cloudquery_leader.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.geometry.PolygonGeometry;

import java.io.File;
import java.io.FileOutputStream;

public class WktView extends View {
    private final static String TAG = "WktView";

    private Paint mPaint; //画笔
    private Path mPath;
    private String mWkt;
    private Geometry geometry;

    /**
     * These hold the geometry's bounding box and its width and height in map units; setWkt fills
     * them and onMeasure reads them.
     */
    private double minLon,minLat,maxLon,maxLat;
    private double difLon,difLat;
    private String mSavePath;

    public WktView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WktView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WktView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public WktView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Load attributes
        this.setDrawingCacheEnabled(true);

        // The drawing cache is enabled above so onDraw can compress it to a file. Styled
        // attributes are read by index: index 1 is the stroke colour (default red) and index 2 is
        // the stroke width (default 5).
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.WktView, defStyleAttr, 0);

        int mColor = a.getColor(1, Color.RED);
        float mWidth = a.getDimension(2,5f);

        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: ");
        // Nothing is drawn until onMeasure has filled the path.
        if(mPath != null && !mPath.isEmpty()){
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath,mPaint);
            canvas.save();
            canvas.restore();

            if(!TextUtils.isEmpty(mSavePath))
            {
                try {
                    // The stream is closed in finally even if compression throws, and any error is
                    // only logged. The file is rewritten on every draw while a path and a save
                    // path exist.
                    FileOutputStream out = new FileOutputStream(new File(mSavePath));
                    try {
                        this.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    Log.e("Error--------->", e.toString());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getMeasuredWidth() - paddingLeft - paddingRight;
        int height = getMeasuredHeight() - paddingTop - paddingBottom;

        Log.d(TAG, "onMeasure: width="+width+", height="+height);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        //生成数据
        if(geometry != null){
            //缩放比例
            double ratioX = width/difLon;
            // Each axis is scaled on its own, so the shape stretches to fill both dimensions. For
            // example, a span of 0.01 over 500 pixels gives a ratio of 50000.
            double ratioY = height/difLat;

            // Only polygon geometries become a path; any other geometry type leaves the path
            // empty, so nothing is drawn.
            if (geometry instanceof  PolygonGeometry){
                PolygonGeometry createPolygon = (PolygonGeometry)geometry;
                MapPosVector position  = createPolygon.getPoses();
                // The path is reset before it is rebuilt because onMeasure can run several times.
                // setWkt creates the path whenever it sets the geometry.
                mPath.reset();

                for (int i = 0; i < position.size(); i++) {
                    MapPos mapPos = position.get(i);
                    float x = (float) ((mapPos.getX()-minLon) * ratioX);
                    // Y is flipped because screen y grows downward while latitude grows upward.
                    // With height 400, a vertex at minLat lands at y = 400 and one at maxLat at y
                    // = 0.
                    float y = (float) (height - (mapPos.getY()-minLat) * ratioY);

                    if (i == 0) {
                        mPath.moveTo(left + x, top + y);
                    } else {
                        mPath.lineTo(left + x, top + y);
                    }
                }
            }
        }
    }


    public void setSavePath(String path){
        mSavePath = path;
    }

    public void setWkt(String mWkt){
        Log.d(TAG, "setWkt: ");
        this.mWkt = mWkt;
        // A null parse result keeps the previous bounds, but the new empty path below still blanks
        // the drawing.
        this.geometry = GeometryUtil.getGwGeoFromWkt(GeometryUtil.wktShapeReplaceSRID(mWkt));
        if(geometry != null){
            minLon = geometry.getBounds().getMin().getX();//外包的min
            minLat = geometry.getBounds().getMin().getY();
            maxLon = geometry.getBounds().getMax().getX();//外包的max
            maxLat = geometry.getBounds().getMax().getY();

            difLon = maxLon-minLon;
            difLat = maxLat-minLat;

            Log.d(TAG, "setWkt: minLon="+minLon+", minLat="+minLat+", maxLon="+maxLon+", maxLat="+maxLat);
        }
        mPath = new Path();
    }
}
